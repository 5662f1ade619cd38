package zalnevio.simulation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Values grouped by a key; a key with no values gives NaN.
 */
public class DataSet {

    private final HashMap<Double, List<Double>> values_ = new HashMap<>();

    public void add(double key, double value) {
        values_.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    public double average(double key) {
        return values_.getOrDefault(key, List.of()).stream()
                .mapToDouble(Double::doubleValue).average().orElse(Double.NaN);
    }

    /** The population standard deviation, so one value gives 0. */
    public double stDev(double key) {
        double mean = average(key);
        return Math.sqrt(values_.getOrDefault(key, List.of()).stream()
                .mapToDouble(v -> (v - mean) * (v - mean)).average().orElse(Double.NaN));
    }
}
