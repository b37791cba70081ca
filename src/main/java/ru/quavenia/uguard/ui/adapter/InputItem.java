package ru.quavenia.uguard.ui.adapter;

import android.content.Context;

import de.congrace.exp4j.Calculable;
import de.congrace.exp4j.ExpressionBuilder;
import ru.quavenia.uguard.database.UnitDao;
import ru.quavenia.uguard.model.Input;
import ru.quavenia.uguard.model.InputState;
import ru.quavenia.uguard.model.Sensor;

/**
 * Input name and value, marked while the input has active alarms.
 */
public class InputItem extends TextInfoRow {

    private final Input input;

    public InputItem(Context context, UnitDao storage, Input input, boolean hasAlarms, boolean isAriston) {
        super(context, input.getName(), valueOf(storage, input, input.getState(), isAriston), hasAlarms);
        this.input = input;
    }

    public Input getInput() {
        return input;
    }

    /**
     * An analog input shows its sensor's value (or its voltage without a sensor), a digital one its
     * state description. Ariston units offer no sensor set-up, so their inputs read as digital.
     * Null when the state is not known.
     */
    static String valueOf(UnitDao storage, Input input, InputState state, boolean ariston) {
        if (state == null) {
            return null;
        }
        if (input.isAnalog() && !ariston) {
            Sensor sensor = input.getSensorId() != null ? storage.getSensor(input.getSensorId()) : null;
            if (sensor == null) {
                return String.format("%.2f V", state.getVoltage());
            }
            return sensorValue(sensor, state.getVoltage());
        }
        return state.isActive() ? input.getActiveStateDescription() : input.getPassiveStateDescription();
    }

    private static String sensorValue(Sensor sensor, double u) {
        try {
            Calculable c = new ExpressionBuilder(sensor.getExpr()).withVariableNames("U").build();
            c.setVariable("U", u);
            // A sensor without a precision shows two decimals, as the sensor dialog assumes.
            Integer precision = sensor.getPrecision();
            return String.format("%." + (precision != null ? precision : 2) + "f %s", c.calculate(), sensor.getUnit());
        } catch (Exception e) {
            // e.g. 1/U at U = 0
            return null;
        }
    }
}
