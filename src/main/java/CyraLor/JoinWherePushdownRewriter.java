/*
 * Rewrites a simple SELECT whose FROM table starts a join chain, or returns null when no rewrite
 * applies. It walks the chain and collects joins until it reaches one that must stay in place. The
 * collected joins are rebuilt into a nested chain under a copy of the first table, and that chain
 * becomes the source of a new FROM, with the remaining joins attached after it. For INNER joins, a
 * condition that nests a found node is split, and the matched part is AND-ed into the WHERE
 * clause.
 */
package CyraLor;

import java.util.ArrayList;
import java.util.List;

public class JoinWherePushdownRewriter extends QueryRewriteRule {

    public JoinWherePushdownRewriter(RewriteContext rewriter) {
        super(rewriter);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    protected Filter rewriteSelect(RewriteContext rewriter, QueryUnit queryUnit)
            throws Exception {

        SqlSelect select = rewriter.getSelect();

        if (!(select instanceof SimpleSelect)) return null;

        // Join nodes found by the rewriter decide where the walk must stop.
        List nodes = rewriter.findNodes(NodeType.Join);

        TableRef table = select.getFrom();

        if (table == null) return null;

        if (isExcluded(table)) return null;

        // Changes are made to a clone, so the original select stays as it was.
        SimpleSelect newSelect = (SimpleSelect) select.clone();

        NodeList movedJoins = null;
        List conditions = null;

        Condition liftedCondition = null;

        TableRef rest_of_chain = null;
        JoinType chain_operator = null;
        Condition overridden_cond = null;

        while (table != null) {

            if (table.getJoin() == null) break;

            Join chain = table.getJoin();

            TableRef from_chain = table.getSource();

            // table moves to the joined table before the checks, so the exclusion test applies to
            // each join's target.
            table = chain.getTable();

            Condition cond = chain.getCondition();

            boolean keep = true;

            if (isExcluded(table)) keep = false;

            else
                if (nodes != null)

                    for (Object node: nodes) {

                        if (node == null) continue;

                        // A join, its condition, or the previous table's source or join that is
                        // itself a found node ends the walk.
                        if (node == chain || node == cond) {
                            keep = false; break;
                        }

                        if (from_chain != null && (node == from_chain ||
                                node == from_chain.getJoin())) {
                            keep = false; break;
                        }

                        RewriteContext.Relation  relation =
                                RewriteContext.relationOf(cond, node);

                        if (relation == RewriteContext.Relation.Nested) {

                            // Only INNER join conditions are split, since for outer joins a
                            // condition in ON does not filter the same way as one in WHERE.
                            if (chain.getType() == JoinType.INNER) {

                                Condition[] split_details = splitNestedAnd(cond, node);
                                if(split_details==null) {
                                    keep = false; break;
                                }

                                // Lifted parts are joined with AND in the order they are found.
                                if (liftedCondition == null) liftedCondition = split_details[0];
                                else liftedCondition = new BinaryCondition(liftedCondition, LogicalOperator.And, split_details[0]);

                                cond = split_details[1];

                            } else {
                                keep = false; break;
                            }
                        }
                    }


            // This join and all after it are kept as restJoin, with the possibly reduced
            // condition.
            if (!keep) {
                overridden_cond = cond;
                rest_of_chain = table;
                chain_operator = chain.getType();
                break;
            }

            if (movedJoins == null) movedJoins = new NodeList();

            if (conditions == null) conditions = new ArrayList();

            movedJoins.add(chain);
            conditions.add(cond);
        }

        if (movedJoins == null) return null;


        Join movedChain = null;
        // Built from last to first so each table copy carries the join that follows it: for moved
        // joins J1 on T1 and J2 on T2, step 1 builds J2 on a copy of T2, then step 0 builds J1 on
        // a copy of T1 joined to that.
        for (int i = movedJoins.size() - 1; i >= 0; i--) {
            TableRef new_table = copyWithWhere(((Join)movedJoins.get(i)).getTable(), movedChain);

            Condition cond = (Condition)conditions.get(i);
            JoinType operator = ((Join)movedJoins.get(i)).getType();

            movedChain = new Join(operator, new_table, cond);
        }

        TableRef new_table = copyWithWhere(newSelect.getFrom(), movedChain);

        Join restJoin = (rest_of_chain == null ? null : new Join(chain_operator, rest_of_chain, overridden_cond));

        // The new FROM is a table named by fakeTable, with the kept joins and the rebuilt chain as
        // its source, and no filter or hint.
        newSelect.setFrom(TableRef.builder(null,null,fakeTable("mj1234567890")).
                join(restJoin).
                source(new_table).
                filter((Filter)null).
                hint((TableHint)null).
                build());

        Condition existingWhere = newSelect.getWhereClause();


        // The lifted condition is AND-ed after any existing WHERE clause.
        if (liftedCondition != null) {
            if (existingWhere != null) {
                newSelect.setWhereClause(new BinaryCondition(existingWhere,  LogicalOperator.And,  liftedCondition));
            } else {
                newSelect.setWhereClause(liftedCondition);
            }
        }

        return newSelect;
    }

    /**
     * Copies every property of the table reference but replaces its join with new_chain.
     */
    public static TableRef copyWithWhere(TableRef original, Join new_chain) {

        return TableRef.
                builder(original.getCatalog(), original.getSchema(), original.getName()).
                alias(original.getAlias()).
                join(new_chain).
                source(original.getSource()).
                filter(original.getFilter()).
                hint(original.getHint()).
                modifiers(original.getModifiers()).
                parameters(original.getParameters()).
                build();
    }

    /**
     * Returns {matched, remainder} when c is an AND of two conditions and one operand is the
     * target by reference, searching nested ANDs; otherwise null. For (A AND B) AND C with target
     * B, the left side recurses to {B, A}, giving {B, A AND C}.
     */
    private Condition[] splitNestedAnd(Condition c, Object table) {
        if (!(c instanceof BinaryCondition)) return null;

        BinaryCondition and = (BinaryCondition) c;

        if(and.getOperator()!= LogicalOperator.And) return null;


        Expression left = and.getLeft();

        if (!(left instanceof Condition)) return null;
        Condition leftCondition = (Condition) left;

        Expression right = and.getRight();

        if (!(right instanceof Condition)) return null;
        Condition rightCondition = (Condition) right;

        if (leftCondition == table) {
            return (new Condition[] {
                    leftCondition,  rightCondition
            });
        }

        if (rightCondition == table) {
            return (new Condition[] {
                    rightCondition,  leftCondition
            });
        }

        if (RewriteContext.relationOf(leftCondition, table)
                == RewriteContext.Relation.Nested) {
            Condition[] split_details =
                    splitNestedAnd(leftCondition, table);

            if(split_details==null) {
                return null;
            }

            return (new Condition[] {
                    split_details[0],
                    new BinaryCondition(split_details[1], LogicalOperator.And, rightCondition)});
        }

        if (RewriteContext.relationOf(rightCondition, table)
                == RewriteContext.Relation.Nested) {

            Condition[] split_details =
                    splitNestedAnd(rightCondition, table);

            if(split_details==null) {
                return null;
            }

            return (new Condition[] {
                    split_details[0],
                    new BinaryCondition(split_details[1], LogicalOperator.And, leftCondition)});
        }

        return null;
    }
}
