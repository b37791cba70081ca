/*
 * Base for the device list fragments. Once the activity exists, it copies the device id, storage,
 * SMS sender and device type from the hosting activity into protected fields. Subclasses read
 * those fields in their own onActivityCreated after calling super.
 */
package ru.quavenia.uguard.ui;

import android.content.Context;
import android.os.Bundle;

import ru.quavenia.uguard.comm.sms.SmsSender;
import ru.quavenia.uguard.database.UnitDao;
import ru.quavenia.uguard.model.DeviceType;

public abstract class BaseDeviceFragment extends android.support.v4.app.ListFragment {
    protected Context context;
    protected UnitDao storage;
    protected long deviceId;
    protected DeviceType deviceType;
    protected SmsSender smsSender;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        // The hosting activity must implement UnitHost, or this cast throws ClassCastException.
        UnitHost host = (UnitHost) context;
        deviceId = host.getUnitId();
        storage = host.getUnitStore();
        deviceType = storage.getUnit(deviceId).getDeviceType();
        smsSender = host.getSmsHandler();
    }
}
