/*
 * Loads view names and definitions by calling listViews and getView on a given object through
 * reflection, and is enabled only when that object is not null. Views are loaded at most once per
 * instance, and accepts returns false for every view.
 */
package CyraLor;

import java.util.List;

class NamedViewsProbe extends AbstractViewLoader {
    private MethodInvoker reflector;
    private Object viewSource;

    public NamedViewsProbe(SettingsProvider settingsProvider, Object viewSource) {
        super(settingsProvider);
        this.viewSource = viewSource;
        if (viewSource != null)
            enabled = true;
    }

    @Override
    protected void loadViewNames() throws Exception {
        if (viewNames != null)
            return; // already loaded

        reflector = new MethodInvoker(viewSource, 2);
        reflector.register(0, "listViews", new Class[0]);
        reflector.register(1, "getView", new Class[]{String.class});
        // A result that is not a List leaves both arrays empty, which still marks loading as done.
        Object names = reflector.invoke(0);
        if (names instanceof List) {
            viewNames = (String[]) ((List) names).toArray(new String[0]);
            viewDefinitions = new String[viewNames.length];

            for (int i = 0; i < viewNames.length; i++) {
                Object definition = reflector.invokeWith(1, new Object[]{viewNames[i]});
                // A null definition is stored as an empty string so viewDefinitions stays aligned
                // with viewNames by index.
                if (definition == null)
                    viewDefinitions[i] = "";
                else
                    viewDefinitions[i] = (String) definition;
            }

            indexViews();
        } else {
            viewNames = new String[0];
            viewDefinitions = new String[0];
        }
    }

    @Override
    protected boolean accepts(int index, String connector, Filter queryOptions) throws Exception {
        return false;
    }
}
