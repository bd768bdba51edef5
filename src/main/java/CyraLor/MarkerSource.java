/*
 * Combines SettingsBase and MarkerBase into one type without adding members.
 */
package CyraLor;

interface MarkerSource extends SettingsBase, MarkerBase {
}
