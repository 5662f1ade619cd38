/*
 * Checks that DataSet keeps samples per integer key and reports their mean and population standard
 * deviation, with NaN for a key that was never added.
 */
package zalnevio.simulation;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class DataSetTest {

    @Test
    void averageAndPopulationStandardDeviationPerKey() {
        DataSet d = new DataSet();
        d.add(1, 2);
        d.add(1, 4);
        d.add(1, 9);
        d.add(2, 7);
        assertEquals(5, d.average(1));
        // Key 1 holds 2, 4 and 9: deviations from 5 are -3, -1 and 4, squares sum to 26, and
        // dividing by the count 3 rather than 2 gives the population form.
        assertEquals(Math.sqrt(26.0 / 3), d.stDev(1), 1e-12);
        assertEquals(7, d.average(2));
        assertEquals(0, d.stDev(2));
        assertTrue(Double.isNaN(d.average(3)));
        assertTrue(Double.isNaN(d.stDev(3)));
    }
}
