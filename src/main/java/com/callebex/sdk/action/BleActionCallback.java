/*
 * Tracks one vehicle action over BLE from request to result. The constructor maps the action to
 * the operation it expects and starts an action timeout. handleEvent sorts each incoming event
 * into one of four kinds: a first result, a later confirmation, an event for another operation, or
 * a duplicate. The abstract hooks then report busy state, synthesis updates, completion and
 * failure. The stored result, the confirmation and the attached synthesis are shared by
 * handleEvent, setSynthesis and isSuccessful, so the synthesis may be attached before or after the
 * result. Timeout 0 guards the result, timeout 1 guards the door confirmation, and both act on the
 * main thread.
 */
package com.callebex.sdk.action;

import android.os.Handler;
import android.os.Looper;

import com.callebex.sdk.core.event.EventDecoder;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.EventByte;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.csm.Synthesis;
import com.callebex.sdk.csm.VehicleAction;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaState;

/**
 * Subclasses decide what each outcome means; this class only chooses which hook runs and with
 * which success flag.
 */
abstract class BleActionCallback extends BaseCallback {
    /**
     * Operation this callback waits for; events that decode to another operation go to
     * onEventResult instead.
     */
    private final OtaOperation operation;
    /**
     * Read only by isSuccessful, where it makes the result count as successful while no synthesis
     * is attached.
     */
    private final boolean requiresConfirmation;
    private VehicleSynthesis synthesis;
    /**
     * First result event for the operation; once set, later events can only be a confirmation or a
     * duplicate.
     */
    private EventValue pendingEvent;
    private EventValue confirmEvent;

    /**
     * Leaves the operation UNKNOWN and starts no timeout, so only events or errors end this
     * callback.
     */
    public BleActionCallback() {
        super("SdkBleActionCallback");
        this.operation = OtaOperation.UNKNOWN;
        this.requiresConfirmation = false;
    }

    public BleActionCallback(boolean requiresConfirmation, VehicleAction action) {
        super("SdkBleActionCallback");
        this.requiresConfirmation = requiresConfirmation;
        // Door and engine actions, and any action not listed, get 6000 ms; the listed unnamed
        // actions keep 12000 ms.
        int timeout = 12000;
        switch(action) {
            case LOCK_DOORS:
                this.operation = OtaOperation.LOCK_DOORS;
                timeout = 6000;
                break;
            case DISABLE_ENGINE:
                this.operation = OtaOperation.DISABLE_ENGINE;
                timeout = 6000;
                break;
            case ENABLE_ENGINE:
                this.operation = OtaOperation.ENABLE_ENGINE;
                timeout = 6000;
                break;
            case UNLOCK_DOORS_NO_AUTH_START:
            case UNLOCK_DOORS:
                this.operation = OtaOperation.UNLOCK_DOORS;
                timeout = 6000;
                break;
            case UNNAMED_ACTION_ONE:
                this.operation = OtaOperation.UNNAMED_ACTION_ONE;
                break;
            case UNNAMED_ACTION_TWO:
                this.operation = OtaOperation.UNNAMED_ACTION_TWO;
                break;
            case UNNAMED_ACTION_THREE:
                this.operation = OtaOperation.UNNAMED_ACTION_THREE;
                break;
            case UNNAMED_ACTION_FOUR:
                this.operation = OtaOperation.UNNAMED_ACTION_FOUR;
                break;
            case UNNAMED_ACTION_FIVE:
                this.operation = OtaOperation.UNNAMED_ACTION_FIVE;
                break;
            case UNNAMED_ACTION_SIX:
                this.operation = OtaOperation.UNNAMED_ACTION_SIX;
                break;
            default:
                timeout = 6000;
                this.operation = OtaOperation.UNKNOWN;
        }

        OtaLogger.log(3, "SdkBleActionCallback", "callback listening for action: " + this.operation);
        // Timeout 0 bounds the wait for the first result event; handleEvent cancels it when that
        // event arrives.
        this.startTimeout(0, timeout);
    }

    public final void handleEvent(EventValue event) {
        // Events for another operation never touch the stored result or the timeouts.
        if (this.operation != EventDecoder.toOperation(event.getEventByte())) {
            // An ENABLE_ENGINE event is still handled by a DISABLE_ENGINE action
            if (this.operation != OtaOperation.DISABLE_ENGINE
                    || EventDecoder.toOperation(event.getEventByte()) != OtaOperation.ENABLE_ENGINE) {
                this.onEventResult(event);
                return;
            }
        }

        // An OPERATION_DONE status is stored as an OK result with the same operation and action
        // id; pendingEvent is then set, so control skips the next block and reaches the
        // confirmation check with the original event.
        if (this.pendingEvent == null
                && event.getEventByte().getStatusExtended() == EventByte.StatusExtended.OPERATION_DONE) {
            this.cancelTimeout(0);
            this.pendingEvent = new EventValue(new EventByte(event.getEventByte().getOperationExtended(), EventByte.StatusExtended.OK), event.getActionId());
            if (this.synthesis != null) {
                this.notifyWithSynthesis();
                this.sendSynthesis(this.synthesis, this.isSuccessful());
            }

            this.setBusy(this.isSuccessful());
        }

        if (this.pendingEvent == null) {
            this.cancelTimeout(0);
            this.pendingEvent = event;
            if (this.synthesis != null) {
                this.notifyWithSynthesis();
                this.sendSynthesis(this.synthesis, this.isSuccessful());
            }

            // A revoked state is accepted as the answer to an ENABLE_ENGINE request
            boolean accepted = EventDecoder.toState(event.getEventByte()) == OtaState.OK
                    || (EventDecoder.toOperation(event.getEventByte()) == OtaOperation.ENABLE_ENGINE
                    && EventDecoder.toState(event.getEventByte()) == OtaState.REVOKED);
            // A refused result fails the action with the error mapped from its state, and no
            // confirmation timeout is started.
            if (!accepted) {
                this.failWith(EventDecoder.toBleError(EventDecoder.toState(this.pendingEvent.getEventByte())), this.isSuccessful());
                return;
            }

            this.setBusy(this.isSuccessful());
            // For any other operation, no timeout is left running after this point.
            if (this.operation == OtaOperation.UNLOCK_DOORS || this.operation == OtaOperation.LOCK_DOORS) {
                // Door actions wait for a confirmation event
                this.startTimeout(1, 3000);
            }
            return;
        }

        // Only the first COMPLETED event counts as the confirmation; finish gets isSuccessful
        // evaluated after confirmEvent is stored.
        if (this.confirmEvent == null && EventDecoder.toState(event.getEventByte()) == OtaState.COMPLETED) {
            this.cancelTimeout(1);
            this.confirmEvent = event;
            this.finish(true, this.isSuccessful());
            return;
        }

        // Reached by any event that is neither a first result nor a first COMPLETED state.
        OtaLogger.log(5, "SdkBleActionCallback", "duplicated EventByte: " + event.getEventByte().toString());
    }

    /**
     * Writes the stored result into the attached synthesis: the action id, the synthesis merged
     * with the event byte (starting from null when no raw synthesis exists), the operation and the
     * state.
     */
    private void notifyWithSynthesis() {
        if (this.pendingEvent != null && this.synthesis != null) {
            this.synthesis.setActionId(this.pendingEvent.getActionId().intValue());
            Synthesis current = null;
            if (this.synthesis.getRawSynthesis() != null) {
                current = this.synthesis.getSynthesis();
            }

            this.synthesis.setSynthesis(EventDecoder.updateSynthesis(current, this.pendingEvent.getEventByte()));
            this.synthesis.setOperation(EventDecoder.toOperation(this.pendingEvent.getEventByte()));
            this.synthesis.setState(EventDecoder.toState(this.pendingEvent.getEventByte()));
        }
    }

    /**
     * Example: a pending status OK with LOCK and no confirmation gives true, but after
     * confirmEvent is stored it gives false. A status of GRACE_PERIOD with any operation other
     * than LOCK or UNLOCK gives false. With no result yet, or with confirmation required and no
     * synthesis attached, it gives true.
     */
    private boolean isSuccessful() {
        if (this.pendingEvent == null) {
            return true;
        }

        if (this.requiresConfirmation && this.synthesis == null) {
            return true;
        }

        EventByte.StatusExtended status = this.pendingEvent.getEventByte().getStatusExtended();
        if (status != EventByte.StatusExtended.OK && status != EventByte.StatusExtended.GRACE_PERIOD) {
            return false;
        }

        EventByte.OperationExtended operationExtended = this.pendingEvent.getEventByte().getOperationExtended();
        if (operationExtended != EventByte.OperationExtended.LOCK
                && operationExtended != EventByte.OperationExtended.UNLOCK) {
            return false;
        }

        // A lock or unlock result stays open until its confirmation arrives
        return this.confirmEvent == null;
    }

    /**
     * Receives events whose operation differs from the expected one.
     */
    public abstract void onEventResult(EventValue event);

    public abstract void finish(boolean confirmed, boolean successful);

    /**
     * Cancels both timeouts first so neither can fire after the failure is reported.
     */
    public final void onError(BleError error) {
        this.cancelTimeouts();
        this.failWith(error, false);
    }

    public abstract void setBusy(boolean busy);

    /**
     * Pushes an update at once only if a result has already arrived; otherwise handleEvent pushes
     * it when the result comes.
     */
    public final void setSynthesis(VehicleSynthesis synthesis) {
        this.synthesis = synthesis;
        if (synthesis != null && this.pendingEvent != null) {
            this.notifyWithSynthesis();
            this.sendSynthesis(this.synthesis, this.isSuccessful());
        }
    }

    /**
     * Posts to the main looper, so hooks called from a timeout run on the main thread; a
     * confirmation timeout finishes as unconfirmed and unsuccessful instead of failing.
     */
    @Override
    public final void onTimeout(final int id) {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public final void run() {
                switch(id) {
                    case 0:
                        OtaLogger.log(6, "Action", "Time out for action");
                        failWith(BleError.TIME_OUT_ACTION, false);
                        break;
                    case 1:
                        OtaLogger.log(6, "Action", "Time out for confirmation");
                        finish(false, false);
                        break;
                    // Unknown ids are only logged.
                    default:
                        OtaLogger.log(6, "Action", "onTimeOutReached ID#" + id);
                }

            }
        });
    }

    public abstract void sendSynthesis(VehicleSynthesis synthesis, boolean successful);

    /**
     * Called for a refused result, an action timeout or a BLE error.
     */
    public abstract void failWith(BleError error, boolean successful);
}
