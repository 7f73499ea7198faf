package ddcg;

import org.greenrobot.eventbus.EventBus;

public class EventBusManager {

    public static EventBus getDefault() {
        return EventBus.getDefault();
    }
}
