/*
 * Groups the enums of the web control data model: connection states, screen orientations and
 * screen aspect ratios. Orientations and ratios carry localized names fetched from Bundle.
 */
package de.welberen.draco.tera.datamodel.datacontainer.web.control;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;

public class Constants {

    public enum ConnectionState {
        FULL,
        VIDEO,
        PRIVATE,
        DISCONNECT
    }

    /**
     * Display names are looked up from Bundle once, when the enum class initializes, and are kept
     * in the final field.
     */
    public enum Orientation implements Nameable {
        HORIZONTAL(Bundle.Orientation_Horizontal()),
        VERTICAL(Bundle.Orientation_Vertical());

        private final String name;

        private Orientation(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

    }

    /**
     * Each ratio carries an id, a localized name and its horizontal and vertical parts, from which
     * getValue derives the numeric ratio.
     */
    public enum Ratio implements IDable, Nameable {

        R16_9(0, Bundle.Ratio_R16_9(), 16, 9),
        R16_10(1, Bundle.Ratio_R16_10(), 16, 10),
        R21_9(2, Bundle.Ratio_R21_9(), 21, 9),
        R32_9(2, Bundle.Ratio_R32_9(), 32, 9),
        R4_3(3, Bundle.Ratio_R4_3(), 4, 3),
        R5_4(4, Bundle.Ratio_R5_4(), 5, 4),
        R1_1(5, Bundle.Ratio_R1_1(), 1, 1);

        private final int id;

        private final String name;

        private final int xRatio;

        private final int yRatio;

        private Ratio(int id, String name, int xRatio, int yRatio) {
            this.id = id;
            this.name = name;
            this.xRatio = xRatio;
            this.yRatio = yRatio;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        /**
         * The 1f factor makes this a float division, so R16_9 gives 16 / 9.0f, about 1.778,
         * widened to double; without it, integer division would give 1.
         */
        public double getValue() {
            return xRatio / (yRatio * 1f);
        }
    }
}
