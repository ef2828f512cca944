// Stand-in for the identity SDK's data centres (an outside SDK that no registry here serves).
package com.ixrerex.sdk.enums

enum class IxrerexDataCenter { EU }
