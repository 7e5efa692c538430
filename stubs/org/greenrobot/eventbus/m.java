// Stands for the EventBus class that the scrambled code names m; SdkManager only logs its class name.
package org.greenrobot.eventbus;

public final class m {
}
