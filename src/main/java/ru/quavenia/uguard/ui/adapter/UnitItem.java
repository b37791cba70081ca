package ru.quavenia.uguard.ui.adapter;

import android.content.Context;

import ru.quavenia.uguard.database.UnitDao;
import ru.quavenia.uguard.model.UnitInfo;

/**
 * Name and phone of a unit, marked while the unit has active alarms.
 */
public class UnitItem extends TextInfoRow {

    private final UnitInfo unit;

    public UnitItem(Context context, UnitDao storage, UnitInfo unit) {
        super(context, unit.getName(), unit.getPhone(), storage.hasActiveUnitEvents(unit.getId()));
        this.unit = unit;
    }

    public UnitInfo getUnit() {
        return unit;
    }
}
