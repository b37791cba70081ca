/*
 * Exposes a unit's data store, SMS sender and id through one interface, so callers need no
 * concrete activity type.
 */
package ru.quavenia.uguard.ui;

import ru.quavenia.uguard.comm.sms.SmsSender;
import ru.quavenia.uguard.database.UnitDao;

public interface UnitHost {
    UnitDao getUnitStore();

    SmsSender getSmsHandler();

    long getUnitId();
}
