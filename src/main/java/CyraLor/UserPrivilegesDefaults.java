/*
 * Fills default values for a user privilege record: Host becomes "%" and each listed privilege
 * column "N". The defaults are set before the base createRecord builds and returns the record.
 */
package CyraLor;

final class UserPrivilegesDefaults extends PrivilegeDefaultsBase
{
    @Override
    public Record createRecord() throws Exception
   {
       setDefault("Host", "%");
       setDefault("References_priv", "N");
       setDefault("Index_priv", "N");
       setDefault("Create_tmp_table_priv", "N");
       setDefault("Create_view_priv", "N");
       setDefault("Create_routine_priv", "N");
       setDefault("Alter_routine_priv", "N");
       setDefault("Event_priv", "N");
       setDefault("Trigger_priv", "N");

       return super.createRecord();
   }
}
