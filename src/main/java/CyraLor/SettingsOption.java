/*
 * Contract for an option with a readable offset, a withOffset call returning an option, and an
 * active flag.
 */
package CyraLor;

interface SettingsOption extends SettingsBase {
    SettingsOption withOffset(int num);

    int getOffset();

    boolean isActive();
}
