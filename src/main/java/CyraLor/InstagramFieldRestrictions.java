/*
 * Decides how a query may use each table's columns: getRestriction returns an Ultimate restriction
 * for identifier and key columns, a RestrictedIn restriction carrying 15 for the Metric column of
 * three account tables, and null for every other table and field. Table and field names are
 * compared with ConfigUtils.equalsIgnoreCase, so case does not matter. visitChild stops the normal
 * walk at nested selects and restricts their where clause instead.
 */
package CyraLor;

/**
 * This class implements restriction on field access within memory queries.
 * This implementation is essentially a "checklist", denoting the restriction
 * levels for each field of each table.
 */
public class InstagramFieldRestrictions extends FieldPolicyBase
{
    @Override
    protected Object getRestriction(SelectStatement select, TableRef table, String field) throws ConnectorException
    {
        // The table name is read once and compared against each literal below.
        String tableName = table.getName();

        // Each table here is paired with one or two key columns; for example, table "Comments"
        // with field "ID" matches, because case is ignored. Accountfollowtype,
        // accountmediaproducttype and accountwithoutbreakdown also appear in the third branch, but
        // only for Metric, so no pair can match both.
        if ((ConfigUtils.equalsIgnoreCase("instagrampages", tableName) && (ConfigUtils.equalsIgnoreCase(field, "id"))) ||
            (ConfigUtils.equalsIgnoreCase("accountinsights", tableName) && (ConfigUtils.equalsIgnoreCase(field, "instagrambusinessaccountid"))) ||
            (ConfigUtils.equalsIgnoreCase("accountfollowtype", tableName) && (ConfigUtils.equalsIgnoreCase(field, "instagrambusinessaccountid"))) ||
            (ConfigUtils.equalsIgnoreCase("mediainsights", tableName) && (ConfigUtils.equalsIgnoreCase(field, "mediaid"))) ||
            (ConfigUtils.equalsIgnoreCase("mediainsightsreels", tableName) && (ConfigUtils.equalsIgnoreCase(field, "mediaid"))) ||
            (ConfigUtils.equalsIgnoreCase("media", tableName) && ((ConfigUtils.equalsIgnoreCase(field, "InstagramBusinessAccountId")) ||
                    (ConfigUtils.equalsIgnoreCase(field, "id")))) ||
            (ConfigUtils.equalsIgnoreCase("igmedia", tableName) && (ConfigUtils.equalsIgnoreCase(field, "id"))) ||
            (ConfigUtils.equalsIgnoreCase("instagrambusinessprofile", tableName) &&
                (ConfigUtils.equalsIgnoreCase(field, "InstagramBusinessAccountId"))) ||
            (ConfigUtils.equalsIgnoreCase("comments", tableName) && (ConfigUtils.equalsIgnoreCase(field, "mediaid") ||
                    ConfigUtils.equalsIgnoreCase(field, "id"))) ||
            (ConfigUtils.equalsIgnoreCase("replies", tableName) && (ConfigUtils.equalsIgnoreCase(field, "commentid") ||
                    ConfigUtils.equalsIgnoreCase(field, "id"))) ||
            (ConfigUtils.equalsIgnoreCase("tags", tableName) && (ConfigUtils.equalsIgnoreCase(field, "instagrambusinessaccountid"))) ||
            (ConfigUtils.equalsIgnoreCase("stories", tableName) && (ConfigUtils.equalsIgnoreCase(field, "instagrambusinessaccountid"))) ||
            (ConfigUtils.equalsIgnoreCase("onlinefollowers", tableName) && (ConfigUtils.equalsIgnoreCase(field, "InstagramBusinessAccountId"))) ||
            (ConfigUtils.equalsIgnoreCase("accountmediaproducttype", tableName) &&
                (ConfigUtils.equalsIgnoreCase(field, "instagrambusinessaccountid"))) ||
            (ConfigUtils.equalsIgnoreCase("accountwithoutbreakdown", tableName) &&
                (ConfigUtils.equalsIgnoreCase(field, "instagrambusinessaccountid"))) ||
            (ConfigUtils.equalsIgnoreCase("accounttimeserieswithoutbreakdown", tableName) &&
                (ConfigUtils.equalsIgnoreCase(field, "instagrambusinessaccountid"))) ||
            (ConfigUtils.equalsIgnoreCase("accounttimeseriesmediaproducttype", tableName) &&
                (ConfigUtils.equalsIgnoreCase(field, "instagrambusinessaccountid"))) ||
            (ConfigUtils.equalsIgnoreCase("accounttimeseriesfollowtype", tableName) &&
                (ConfigUtils.equalsIgnoreCase(field, "instagrambusinessaccountid"))) ||
            (ConfigUtils.equalsIgnoreCase("accountcontactbuttontype", tableName) &&
                (ConfigUtils.equalsIgnoreCase(field, "instagrambusinessaccountid"))) ||
            (ConfigUtils.equalsIgnoreCase("mediainsightspost", tableName) && (ConfigUtils.equalsIgnoreCase(field, "mediaid"))) ||
            (ConfigUtils.equalsIgnoreCase("mediainsightspostalbum", tableName) && (ConfigUtils.equalsIgnoreCase(field, "mediaid"))) ||
            (ConfigUtils.equalsIgnoreCase("mediainsightsstory", tableName) && (ConfigUtils.equalsIgnoreCase(field, "mediaid"))))
        {
           // Returning here means later branches are never tested for a pair that matched this
           // group.
           return new FieldRestriction(FieldRestriction.Level.Ultimate, -1);
        }
        else if ((ConfigUtils.equalsIgnoreCase("audienceinsights", tableName) || ConfigUtils.equalsIgnoreCase("audienceinsights_followerdemographics", tableName)) &&
                    (ConfigUtils.equalsIgnoreCase(field, "instagrambusinessaccountid") ||
                     ConfigUtils.equalsIgnoreCase(field, "AudienceType") ||
                     ConfigUtils.equalsIgnoreCase(field, "Timeframe")))
        {
            return new FieldRestriction(FieldRestriction.Level.Ultimate, -1);
        }
        else if ((ConfigUtils.equalsIgnoreCase("accountfollowtype", tableName) ||
                  ConfigUtils.equalsIgnoreCase("accountmediaproducttype", tableName) ||
                  ConfigUtils.equalsIgnoreCase("accountwithoutbreakdown", tableName)) &&
                  ConfigUtils.equalsIgnoreCase(field, "Metric"))
        {
            // Metric on these three tables gets the RestrictedIn level, with 15 passed to
            // FieldRestriction as its second argument.
            return new FieldRestriction(FieldRestriction.Level.RestrictedIn, 15);
        }

        // Any other pair, including an unknown table, has no restriction.
        return null;
    }

    @Override
    protected boolean visitChild(QueryNode parent, QueryItem item)
    {
        // For a nested select, the base visit is skipped: its where clause is restricted here, and
        // false is returned instead of the base result.
        if (parent instanceof NestedSelect) 
        {
            // The parent is cast to SelectStatement to reach its where clause, which is restricted
            // as Clause.Where.
            restrictClause(((SelectStatement)parent).getWhereClause(), Clause.Where); 
            return false;
        }

        // All other parents use the base class's visit logic.
        return super.visitChild(parent,item);
    }
}
