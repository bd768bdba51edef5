package CyraLor;

/**
 * Supplies per-kind limits. The static block installs an instance built with no settings provider
 * as the shared `instance`.
 */
public class ConfigLimits extends RangeSettings {
    static {
        instance = new ConfigLimits(null);
    }

    public ConfigLimits(SettingsProvider settingsProvider) {
        super(settingsProvider);
    }

    @Override
    public int limit(int optionKind, int requestedSetting, int someInteger, String typeName, boolean provideDefaultSetting) {
        switch (optionKind) {
            case 1:
            case 12:
                // For kinds 1 and 12, -1 means unset and becomes 2000. The result is capped at
                // maxStringLength() only when provideDefaultSetting is true. For example, a
                // request of -1 with a max length of 500 gives 500.
                int currentLimit = requestedSetting;
                if (currentLimit == -1)
                    currentLimit = 2000;
                int maxLength = maxStringLength();
                if (!provideDefaultSetting || maxLength >= currentLimit)
                    return currentLimit;
                return maxLength;
            case 2:
            case 3:
                // A configured limit is used only when it lies in 0..40; -1 or anything above 40
                // falls back to 40. The cases below for 16, 91, 92 and 93 follow the same pattern
                // with their own caps.
                return numericLimit > -1 && numericLimit <= 40 ? numericLimit : 40;
            case 4:
                return 11;
            case 5:
                return 6;
            case 6:
                return 13;
            case 8:
                return 22;
            case 16:
                return booleanLimit > -1 && booleanLimit <= 5 ? booleanLimit : 5;
            case 91:
                return dateLimit > -1 && dateLimit <= 10 ? dateLimit : 10;
            case 92:
                return timeLimit > -1 && timeLimit <= 12 ? timeLimit : 12;
            case 93:
                return timestampLimit > -1 && timestampLimit <= 29 ? timestampLimit : 29;
            case 5000:
                return 3;
            case 5001:
                return 5;
            case 5002:
                return 10;
            case 5003:
                return 20;
            case -6:
                return 4;
            case -5:
                return 20;
            case -2:
                // -1 falls back to binaryDefault, or to 2000 when that is also -1. The value is
                // then capped by binaryMax unless binaryMax is -1. For example, -1 with default -1
                // and max 1000 gives 1000.
                int binarySize = requestedSetting;
                if (binarySize == -1) {
                    if (binaryDefault != -1) {
                        binarySize = binaryDefault;
                    } else {
                        binarySize = 2000;
                    }
                }

                if (binaryMax != -1 && binarySize > binaryMax) {
                    binarySize = binaryMax;
                }

                return binarySize;
            default:
                return requestedSetting;
        }
    }

    @Override
    protected int defaultLimit(int nodeValue) {
        switch (nodeValue) {
            case 12:
            case 91:
            case 92:
            case 93:
                return 2000;
            case 2:
            case 3:
                return 38;
            case 4:
                return 10;
            case 5:
                return 5;
            case 6:
                return 7;
            case 8:
                return 15;
            case 16:
                return 1;
            case 5000:
                return 5;
            case 5001:
                return 10;
            case 5002:
                return 19;
            case 5003:
                return 38;
            case -6:
                return 3;
            case -5:
                return 19;
            default:
                return 0;
        }
    }

    @Override
    protected int minimumLimit(int fromPosition) {
        // Kinds not listed, including those listed with 0, get a minimum of 0.
        switch (fromPosition) {
            case 2:
            case 3:
                return 6;
            case 4:
            case 5:
            case 16:
            case 91:
            case 5000:
            case 5001:
            case 5002:
            case 5003:
            case -6:
            case -5:
                return 0;
            case 92:
                return 3;
            case 93:
                return 3;
            default:
                return 0;
        }
    }
}
