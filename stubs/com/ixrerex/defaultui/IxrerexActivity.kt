// Stand-in for the identity SDK's screen (an outside SDK that no registry here serves): it shows
// the token and data centre it was started with; closing it returns to the app.
package com.ixrerex.defaultui

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

class IxrerexActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            text = "${intent.getStringExtra("com.ixrerex.defaultui.IxrerexActivity.EXTRA_TOKEN")}\n" +
                    "${intent.getStringExtra("com.ixrerex.defaultui.IxrerexActivity.EXTRA_DATACENTER")}"
        })
    }
}
