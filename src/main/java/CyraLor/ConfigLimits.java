/*
 * Maps java.sql.Types codes, plus the codes 5000 to 5003, to a length limit, a precision and a
 * scale for a column. limit applies caps from inherited fields (numericLimit, booleanLimit,
 * dateLimit, timeLimit, timestampLimit, binaryDefault, binaryMax) and from maxStringLength();
 * precision and scale are fixed tables. Codes not listed pass the requested value through in limit
 * and give 0 from precision and scale.
 */
package CyraLor;

import java.sql.Types;

public class ConfigLimits extends RangeSettings {
    static {
        instance = new ConfigLimits(null);
    }

    public ConfigLimits(SettingsProvider settingsProvider) {
        super(settingsProvider);
    }

    @Override
    public int limit(int kind, int requested, int reserved, String typeName, boolean cap) {
        switch (kind) {
            case Types.CHAR:
            case Types.VARCHAR:
                // For CHAR and VARCHAR, -1 means unset and becomes 2000. The result is capped at
                // maxStringLength() only when cap is true. For example, a
                // request of -1 with a max length of 500 gives 500.
                int currentLimit = requested;
                if (currentLimit == -1)
                    currentLimit = 2000;
                int maxLength = maxStringLength();
                if (!cap || maxLength >= currentLimit)
                    return currentLimit;
                return maxLength;
            case Types.NUMERIC:
            case Types.DECIMAL:
                // A configured limit is used only when it lies in 0..40; -1 or anything above 40
                // falls back to 40. The cases below for BOOLEAN, DATE, TIME and TIMESTAMP follow
                // the same pattern with their own caps.
                return numericLimit > -1 && numericLimit <= 40 ? numericLimit : 40;
            // This case and the other fixed cases return a constant that ignores requested, cap
            // and any configured limit.
            case Types.INTEGER:
                return 11;
            case Types.SMALLINT:
                return 6;
            case Types.FLOAT:
                return 13;
            case Types.DOUBLE:
                return 22;
            case Types.BOOLEAN:
                return booleanLimit > -1 && booleanLimit <= 5 ? booleanLimit : 5;
            case Types.DATE:
                return dateLimit > -1 && dateLimit <= 10 ? dateLimit : 10;
            case Types.TIME:
                return timeLimit > -1 && timeLimit <= 12 ? timeLimit : 12;
            case Types.TIMESTAMP:
                return timestampLimit > -1 && timestampLimit <= 29 ? timestampLimit : 29;
            case 5000:
                return 3;
            case 5001:
                return 5;
            case 5002:
                return 10;
            case 5003:
                return 20;
            case Types.TINYINT:
                return 4;
            case Types.BIGINT:
                return 20;
            case Types.BINARY:
                // BINARY resolves -1 to binaryDefault, or to 2000 when that is also -1, then caps
                // at binaryMax unless binaryMax is -1; cap is not consulted. Example: requested
                // -1, binaryDefault -1, binaryMax 1000 gives 2000, then 1000.
                int binarySize = requested;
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
            // Unknown kinds return requested unchanged, -1 included.
            default:
                return requested;
        }
    }

    @Override
    protected int precision(int kind) {
        switch (kind) {
            case Types.VARCHAR:
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return 2000;
            case Types.NUMERIC:
            case Types.DECIMAL:
                return 38;
            case Types.INTEGER:
                return 10;
            case Types.SMALLINT:
                return 5;
            case Types.FLOAT:
                return 7;
            case Types.DOUBLE:
                return 15;
            case Types.BOOLEAN:
                return 1;
            case 5000:
                return 5;
            case 5001:
                return 10;
            case 5002:
                return 19;
            case 5003:
                return 38;
            case Types.TINYINT:
                return 3;
            case Types.BIGINT:
                return 19;
            default:
                return 0;
        }
    }

    @Override
    protected int scale(int kind) {
        switch (kind) {
            case Types.NUMERIC:
            case Types.DECIMAL:
                return 6;
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.BOOLEAN:
            case Types.DATE:
            case 5000:
            case 5001:
            case 5002:
            case 5003:
            case Types.TINYINT:
            case Types.BIGINT:
                return 0;
            case Types.TIME:
                return 3;
            case Types.TIMESTAMP:
                return 3;
            default:
                return 0;
        }
    }
}
