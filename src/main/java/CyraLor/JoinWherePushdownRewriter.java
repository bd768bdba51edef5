package CyraLor;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves the leading run of joins into a nested source table and lifts parts of inner-join
 * conditions into the WHERE clause.
 */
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

        // Only plain selects with a FROM table that is not excluded are rewritten; otherwise null
        // means no change.
        if (!(select instanceof SimpleSelect)) return null;

        List nodes = rewriter.findNodes(NodeType.Join);

        TableRef where = select.getFrom();

        if (where == null) return null;

        if (isExcluded(where)) return null;

        SimpleSelect newSelect = (SimpleSelect) select.clone();

        NodeList removedFromWhere = null;
        List conditions = null;

        Condition where_lang1 = null;

        TableRef rest_of_chain = null;
        JoinType chain_operator = null;
        Condition overridden_cond = null;

        // Walks the join chain from the left and stops at the first join that has to stay in
        // place.
        while (where != null) {

            if (where.getJoin() == null) break;

            Join chain = where.getJoin();

            TableRef from_chain = where.getSource();

            where = chain.getTable();

            Condition cond = chain.getCondition();

            boolean keep = true;

            if (isExcluded(where)) keep = false;

            else
                if (nodes != null)

                    for (Object node: nodes) {

                        if (node == null) continue;

                        // A join or condition that is itself among the found join nodes cannot be
                        // moved.
                        if (node == chain || node == cond) {
                            keep = false; break;
                        }

                        if (from_chain != null && (node == from_chain ||
                                node == from_chain.getJoin())) {
                            keep = false; break;
                        }

                        RewriteContext.Relation  rct =
                                RewriteContext.relationOf(cond, node);

                        // When the condition contains a found node, an inner join can keep moving
                        // once that part is split off into the WHERE clause; any other join type
                        // stops the walk.
                        if (rct == RewriteContext.Relation.Nested) {

                            if (chain.getType() == JoinType.INNER) {

                                Condition[] split_details = splitNestedAnd(cond, node);
                                if(split_details==null) {
                                    keep = false; break;
                                }

                                // Split parts from several joins are ANDed together in the order
                                // they were met.
                                if (where_lang1 == null) where_lang1 = split_details[0];
                                else where_lang1 = new BinaryCondition(where_lang1, LogicalOperator.And, split_details[0]);

                                cond = split_details[1];

                            } else {
                                keep = false; break;
                            }
                        }
                    }


            // The stopping join keeps its condition as it was after any splitting, and it becomes
            // the join that follows the rebuilt source.
            if (!keep) {
                overridden_cond = cond;
                rest_of_chain = where;
                chain_operator = chain.getType();
                break;
            }

            if (removedFromWhere == null) removedFromWhere = new NodeList();

            if (conditions == null) conditions = new ArrayList();

            removedFromWhere.add(chain);
            conditions.add(cond);
        }

        // No join could be moved, so the select is left as it is.
        if (removedFromWhere == null) return null;


        Join new_where_chain = null;
        // Builds from the back so that each moved table carries the chain of joins that come after
        // it.
        for (int i = removedFromWhere.size() - 1; i >= 0; i--) {
            TableRef new_table = copyWithWhere(((Join)removedFromWhere.get(i)).getTable(), new_where_chain);

            Condition cond = (Condition)conditions.get(i);
            JoinType operator = ((Join)removedFromWhere.get(i)).getType();

            new_where_chain = new Join(operator, new_table, cond);
        }

        TableRef new_table = copyWithWhere(newSelect.getFrom(), new_where_chain);

        Join where_chain = (rest_of_chain == null ? null : new Join(chain_operator, rest_of_chain, overridden_cond));

        // The new FROM is a placeholder table whose source is the rebuilt chain and whose join is
        // the remaining tail, if any.
        newSelect.setFrom(TableRef.builder(null,null,fakeTable("mj1234567890")).
                join(where_chain).
                source(new_table).
                filter((Filter)null).
                hint((TableHint)null).
                build());

        Condition where0 = newSelect.getWhereClause();


        // Lifted conditions are ANDed after any WHERE that already exists.
        if (where_lang1 != null) {
            if (where0 != null) {
                newSelect.setWhereClause(new BinaryCondition(where0,  LogicalOperator.And,  where_lang1));
            } else {
                newSelect.setWhereClause(where_lang1);
            }
        }

        return newSelect;
    }

    /**
     * Copies every property of the table reference but replaces its join with new_chain.
     */
    public static TableRef copyWithWhere(TableRef original_where, Join new_chain) {

        return TableRef.
                builder(original_where.getCatalog(), original_where.getSchema(), original_where.getName()).
                alias(original_where.getAlias()).
                join(new_chain).
                source(original_where.getSource()).
                filter(original_where.getFilter()).
                hint(original_where.getHint()).
                modifiers(original_where.getModifiers()).
                parameters(original_where.getParameters()).
                build();
    }

    /**
     * Splits an AND tree into the part that is or holds table and the rest. Index 0 is that part,
     * index 1 the rest ANDed back together. Returns null if the condition is not a pure AND tree
     * down to that part.
     */
    private Condition[] splitNestedAnd(Condition c, Object table) {
        if (!(c instanceof BinaryCondition)) return null;

        BinaryCondition and = (BinaryCondition) c;

        if(and.getOperator()!= LogicalOperator.And) return null;


        Expression op1 = and.getLeft();

        if (!(op1 instanceof Condition)) return null;
        Condition d1 = (Condition) op1;

        Expression op2 = and.getRight();

        if (!(op2 instanceof Condition)) return null;
        Condition d2 = (Condition) op2;

        // Matching is by identity, not equality.
        if (d1 == table) {
            return (new Condition[] {
                    d1,  d2
            });
        }

        if (d2 == table) {
            return (new Condition[] {
                    d2,  d1
            });
        }

        if (RewriteContext.relationOf(d1, table)
                == RewriteContext.Relation.Nested) {
            Condition[] split_details =
                    splitNestedAnd(d1, table);

            if(split_details==null) {
                return null;
            }

            return (new Condition[] {
                    split_details[0],
                    new BinaryCondition(split_details[1], LogicalOperator.And, d2)});
        }

        if (RewriteContext.relationOf(d2, table)
                == RewriteContext.Relation.Nested) {

            Condition[] split_details =
                    splitNestedAnd(d2, table);

            if(split_details==null) {
                return null;
            }

            return (new Condition[] {
                    split_details[0],
                    new BinaryCondition(split_details[1], LogicalOperator.And, d1)});
        }

        return null;
    }
}
