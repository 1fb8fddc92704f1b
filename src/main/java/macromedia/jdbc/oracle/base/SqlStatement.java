package macromedia.jdbc.oracle.base;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import macromedia.jdbc.oracle.util.ConversionContext;
import macromedia.jdbc.oracle.util.ObjectVector;
import macromedia.jdbc.oracle.util.UtilStringStream;

/**
* This class is a facade that will hide the details of SQL parsing.
*/
public final class SqlStatement
{
    private static String footprint = "$Revision$";

    /*****************    options used in constructor     *****************/

    public static final int OPT_NONE         = 0;

    public static final int OPT_BIT_1        = 1;   // parameters

    public static final int OPT_BIT_2        = 2;   // JDBC escape
    /**
     * Passed through to the parser. It also allows escape parsing in init() and enables
     * isSingleRow() and isUpdatable().
     */
    public static final int OPT_BIT_4        = 4;
    public static final int OPT_BIT_8        = 8;
    public static final int OPT_BIT_16       = 16;

    /*****************    SQL statement type     *****************/

    public static final int TYPE_NONE        = 0;
    public static final int TYPE_SELECT      = 1;
    public static final int TYPE_CREATE      = 2;
    public static final int TYPE_CALL        = 3;
    public static final int TYPE_INSERT      = 4;
    public static final int TYPE_UPDATE      = 5;
    public static final int TYPE_DELETE      = 6;


    /*****************    private variables         *****************/

    // The SQL text
    private String sql;
    private boolean outParam = false; // TRUE if the statement has OUT parameters.
    private boolean multiRow = false;

    private boolean keyset = false;

    // Platform-specific information, may be null.
    PlatformInfo context;

    // Parameter information: names and lengths.
    ParameterNameParser paramInfo;

    // Flags to determine special SQL handling.
    private int flags;

    private boolean readOnly = false;

    // The SQL statement's general type.
    private int type;

    // The root node of the parse tree
    private SqlNode rootNode;

    // For CREATE TABLE tree editing:
    private ObjectVector createColumns;

    // For select function tree editing:
    private ItemListParser selectItems;

    // Does the SQL text include JDBC escape syntax?
    private boolean hasEscape = false;

    // Does the SQL text include Parameter markers?
    private boolean hasParams = false;

    // Cached result of isSimpleQuery().
    private boolean simpleQuery = false;

    //helps prevent redundant simpleQuery tree walk
    private boolean simpleQueryChecked = false;

    // The number of parameter markers in the SQL.
    private int parameterCount = -1;

    // True if the statement was created without SQL text.
    private boolean deferred = false;

    private ObjectVector batch;

    class BatchEntry
    {
        String sql;
        int flags;
    }

    /**
     * Index of the next batch entry that nextBatch() will parse.
     */
    private int batchIndex = 0;

    private BaseExceptions exceptions;

    // For INSERT and UPDATE tree editing:
    private SqlNode conditionNode;
    private SqlNode columnsNode;
    private SqlNode valuesNode;
    private SqlNode assignmentsNode;
    private ObjectVector columnList;
    private int columnCount;
    private ObjectVector valueList;
    private int valueCount;
    private ItemListParser assignments;
    private int assignmentCount;
    private ObjectVector paramNodes;


    /**
    * Cached result of getValuesClause().
    */
    private String valuesText;


    private ObjectVector pairs;

    /**
    * Construct a statement object that will provide useful information
    * about SQL text.  This constructor fully parses the SQL.
    *
    * @param sql the SQL text
    * @param flags bits to control the kind of parsing
    * @param readOnly read-only flag passed to the parser
    * @param context Platform-specific information about the database, or
    * <CODE>null</CODE>.
    * @param ex the exception factory
    */
    public SqlStatement(	String sql,
                    int flags,
                    boolean readOnly,
                    PlatformInfo context,
                    BaseExceptions ex) throws SQLException
    {
        // Every failure during setup, including runtime exceptions from the parser, reaches the
        // caller as an SQLException. A non-SQL throwable keeps only its toString() text. The other
        // constructors let such exceptions through unchanged.
        try
        {
            this.sql = sql;
            this.flags = flags;
            this.readOnly = readOnly;
            this.context = context;
            this.exceptions = ex;

            // All fields must be set before parsing, because init() reads flags, readOnly and
            // context and hands this object to the parser.
            parse();
        }
        catch (Throwable t)
        {
            if (t instanceof SQLException)
            {
                throw (SQLException) t;
            }
            else
            {
                throw new SQLException(t.toString());
            }
        }
    }

    /**
    * Construct a statement object for new SQL text, using the parsing
    * settings of another statement.
    *
    * @param sql the SQL text
    * @param s The SqlStatement to base the newly created object off of.
    */
    public SqlStatement(String sql, SqlStatement s) throws SQLException
    {
        // Copy the passed objects data into this.
        this.sql = sql;
        // Only the parse settings are copied. The tree, type, parameter data and caches are
        // rebuilt from the new text by parse().
        this.flags = s.flags;
        this.readOnly = s.readOnly;
        this.context = s.context;
        this.exceptions = s.exceptions;

        parse();
    }

    /*
    * Same thing as above, but the SQL text is taken from the statement
    * that is passed in, and the parsing flags are given explicitly.
    */
    public SqlStatement(SqlStatement s, int flags) throws SQLException
    {
        // Copy the passed objects data into this.
        this.sql = s.sql;
        // Same text, different flags. getPairs() uses this to re-parse with OPT_BIT_4 |
        // OPT_BIT_16.
        this.flags = flags;
        this.readOnly = s.readOnly;
        this.context = s.context;
        this.exceptions = s.exceptions;

        parse();
    }


    /**
    * Create a statement object without SQL text.  The statement is marked
    * as deferred and nothing is parsed.
    *
    * @param readOnly read-only flag passed to the parser
    * @param ci Platform-specific information about the database
    * @param ex the exception factory
    */
    public SqlStatement(	boolean readOnly,
                            PlatformInfo ci,
                            BaseExceptions ex) throws SQLException
    {
        this.readOnly = readOnly;
        this.context = ci;
        this.exceptions = ex;

        // Nothing is parsed here, so sql and rootNode stay null, flags stay 0 and type stays
        // TYPE_NONE. Methods that walk the tree or read the text need SQL first, either through a
        // batch entry or another constructor.
        deferred = true;
    }


    public PlatformInfo getContext()
    {
        return context;
    }


    public void setContext(PlatformInfo context)
    {
        this.context = context;
    }


    public void checkTree() throws SQLException
    {
        IterativeTraversal checker = new IterativeTraversal();
        checker.setExceptions(exceptions);

        checker.traverseIteratively(this.rootNode);
    }


    /**
    * Parse the SQL, apply escape processing when needed and determine the statement type.
    */
    void parse() throws SQLException
    {
        // Parse the SQL text
        init();

        // Escape rewriting needs platform information, so without a context the escape nodes stay
        // as parsed. hasEscape may also have been set by the parser itself in init().
        if (context != null && hasEscape)
        {
            TreeApplier applier = new TreeApplier();
            applier.apply(rootNode, context, exceptions);
        }

        // Runs after the escape rewrite, because the type is read from the first word of the
        // possibly rewritten tree.
        parseType();

        if (hasParams)
        {
            // Fills paramNodes and caches parameterCount, which setParameter() and getBoundValue()
            // depend on.
            getParameterCount();
        }
    }


    /**
    * Parse the next SQL text in the batch, if there is one.
    *
    * @return false
    */
    public boolean nextBatch() throws SQLException
    {
        // This is never set, so the method returns false whether or not an entry was parsed.
        boolean no_error = false;

        if ( (batch != null) && (batchIndex < batch.size()) )
        {
            BatchEntry e = (BatchEntry) batch.elementAt(batchIndex);

            sql = e.sql;
            flags = e.flags;

            // Re-parse the SQL string.
            parse();

            // The index moves on only after a successful parse. If parse() throws, the same entry
            // is tried again on the next call.
            batchIndex++;
        }

        return no_error;
    }


    /**
    * Return true if the statement was created without SQL text.
    */
    public boolean isDeferred()
    {
        return deferred;
    }


    /**
    * Return the number statements in the batch.
    *
    * @return the number statements in the batch.
    */
    public int getBatchSize()
    {
        // Requires at least one addBatch() call first, since the batch vector is created there.
        return batch.size();
    }


    /**
    * Add text to the batch.
    *
    * @param sql The SQL text to add to the batch.
    */
    public void addBatch(String sql, int flags)
    {
        // The vector is created on first use. Entries are kept in the order they were added.
        if (batch == null)
        {
            batch = new ObjectVector();
        }

        BatchEntry entry = new BatchEntry();
        entry.sql = sql;
        entry.flags = flags;
        batch.addElement(entry);
    }


    /**
    * Reset the batch.
    */
    public void clearBatch()
    {
        // Like getBatchSize(), this requires the batch to exist. Resetting the index makes
        // nextBatch() start again from the first entry added afterwards.
        batch.setSize(0);
        batchIndex = 0;
    }


    /**
    * Return the SQL text passed to the constructor.
    */
    public String getSql()
    {
        return sql;
    }


    /**
    * Return the first word in the SQL text passed to the constructor.
    */
    public String getFirstWord() throws SQLException
    {
        try
        {
            SqlTextBuilder p = new SqlTextBuilder();
            return p.toSqlText(rootNode, true, exceptions);
        }
        catch (SQLException ex)
        {
            throw ex;
        }
    }


    /**
    * Return the SQL statement type.  See TYPE_NONE etc.
    */
    public int getType()
    {
        return type;
    }


    /**
    * Determine if the statement has at most one top level 1002 node whose
    * first child, if any, is a 1004 node.
    */
    public boolean isSingleRow()
    {
        // Only evaluated when OPT_BIT_4 was given. Otherwise the answer is always false.
        if ((flags & SqlStatement.OPT_BIT_4) != 0)
        {
            if (this.rootNode.type == SqlNode.NODE_ROOT)
            {
                SqlNode current = this.rootNode.getFirstChild();
                int count = 0;

                // Only top level 1002 nodes are counted; other siblings are skipped. A root with
                // no 1002 child returns true. For example, children [1002(1004), x] give true, and
                // two 1002 children give false.
                while (current != null)
                {
                    if (current.type == SqlNode.NODE_STATEMENT_ROOT)
                    {
                        count++;

                        if (count > 1)
                        {
                            return false;
                        }

                        if (current.getFirstChild() != null && current.getFirstChild().type != SqlNode.NODE_SELECT_LIST)
                        {
                            return false;
                        }
                    }

                    current = current.getNextSibling();
                }

                return true;
            }
        }

        return false;
    }




    /**
    * Determine if the statement can be used for positioned UPDATE or DELETE statements.
    *
    * @param strict true if only a single top level statement node is allowed.
    */
    public boolean isUpdatable(boolean strict)
    {
        // Requires OPT_BIT_2 or OPT_BIT_4; otherwise false.
        if ((flags & SqlStatement.OPT_BIT_2) != 0 ||
            (flags & SqlStatement.OPT_BIT_4) != 0)
        {
            if (this.rootNode.type == SqlNode.NODE_ROOT)
            {
                SqlNode from;
                int selectCount = 0;
                
                from = this.rootNode.getFirstChild();
                
                // Loop through the top level nodes.
                while (from != null)
                {
                    if (from.type == SqlNode.NODE_STATEMENT_ROOT)
                    {
                        selectCount++;
                        
                        if (selectCount > 1 && strict)
                        {
                            return false;
                        }
                        
                        if (from.getFirstChild() == null)
                        {
                            return false;
                        }
                        else if (from.getFirstChild().type != SqlNode.NODE_SELECT_STATEMENT)
                        {
                            return false;
                        }
                        
                        // In non-strict mode only the first 1002 node is checked and later ones
                        // are ignored. If there is no 1002 node at all, the loop finds nothing to
                        // reject and the result is true.
                        if (!strict)
                        {
                            break;
                        }
                    }
                    
                    from = from.getNextSibling();
                }
                
                // If we have OUT parameters, make sure that the statement is not updatable.
                if (outParam)
                {
                    return false;
                }
                    
                return true;
            }
        }
        return false;
    }


    /**
    * Is this a block statement (node 1006 starting with a 8209 or 8210 node)?
    */
    private boolean isPlSqlBlock()
    {
        SqlNode statement;
        SqlNode block;
        SqlNode type;

        if (this.rootNode.type == SqlNode.NODE_ROOT)
        {
            // Only the first top level child and its first descendants are inspected. Any later
            // statements do not affect the result.
            statement = this.rootNode.getFirstChild();
            
            if (statement.type == SqlNode.NODE_STATEMENT_ROOT)
            {
                block = statement.getFirstChild();
                if (block.type == SqlNode.NODE_UNKNOWN_STATEMENT)
                {
                    type = block.getFirstChild();
                    if (type.type == SqlNode.NODE_CALL_FUNCTION_ESCAPE || type.type == SqlNode.NODE_CALL_PROCEDURE_ESCAPE)
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }


    /**
    * Get the SQL string with all substitutions resolved.
    *
    * @return A String with all substitutions resolved.
    */
    public String getPrintableSql()
    {
        try
        {
            SqlTextBuilder p = new SqlTextBuilder();
            return p.toSqlText(rootNode, false, exceptions);
        }
        catch (SQLException e)
        {
            //  Right now there is no exception propagation, so just return an empty string.
            return "";
        }
    }


    /**
    * Get the parameter names found in the SQL statement in the order they appear.
    *
    * @return a java.util.List with the parameter names listed in the order in
    * which they appear in the SQL statement.
    */
    public List<String> getParameterNames()
    {
        try
        {
            // A new parser replaces any earlier one. getParameterLengths() reuses whichever
            // instance is present.
            paramInfo = new ParameterNameParser();

            return paramInfo.collectNames(rootNode, false, exceptions);
        }
        catch (SQLException e)
        {
            // Right now there is no exception propagation, so just return an empty List.
            return Collections.emptyList();
        }
    }


    /**
    * Write the SQL to an API optimized for reusing string space.
    *
    * @param u An API for accumulating string data
    * @param converters Conversion context for u
    */
    public void writeTo(UtilStringStream u, ConversionContext converters) throws SQLException
    {
        SqlTextBuilder p = new SqlTextBuilder();
        p.writeSql(rootNode, u, converters, exceptions);
    }


    /**
    * Return the parsed SELECT list as a String.
    *
    */
    public String getSelectText() throws SQLException
    {
        if (getType() == TYPE_SELECT)
        {
            SqlTextBuilder p = new SqlTextBuilder();
            return p.toSqlString(rootNode, exceptions);
        }

        // Only SELECT statements have a SELECT list text. Every other type returns null.
        return null;
    }


    /***********************************************************************
    * INSERT and UPDATE tree editing methods follow:
    ************************************************************************/
    /**
    * Replace the SELECT list of this statement.
    */
    void setSelectList(String items) throws SQLException
    {
        selectItems = new ItemListParser();
        selectItems.replaceItems(rootNode, items, exceptions);
        // Cleared so that the next getSelectItem() or setSelectItem() re-parses the edited tree
        // instead of using the item list from before the replacement.
        selectItems = null;
    }


    /**
    * Associate the condition node with this statement.
    */
    void setConditionNode(SqlNode c)
    {
        this.conditionNode = c;
    }


    void appendCondition(SqlNode c)
    {
        // setConditionNode() must have been called first.
        this.conditionNode.appendChild(c);
    }


    /**
    * Associate the VALUES node with this statement.
    */
    void setValuesNode(SqlNode v)
    {
        this.valuesNode = v;
    }


    /**
    * Associate the COLUMN LIST node with this statement.
    */
    void setColumnsNode(SqlNode c)
    {
        this.columnsNode = c;
    }


    /**
    * Associate the ASSIGNMENT LIST node with this statement.
    */
    void setAssignmentsNode (SqlNode a)
    {
        this.assignmentsNode  = a;
    }


    /**
    * Get the condition text of this statement.
    */
    public String getConditionText()
    {
        // Null when there is no condition node or the text cannot be built. Otherwise the text is
        // trimmed.
        String r = null;

        try
        {
            if (conditionNode != null)
            {
                SqlTextBuilder p = new SqlTextBuilder();
                r = p.toSqlText(conditionNode, false, exceptions);
            }
        }
        catch (SQLException e)
        {
            // Ignored.
        }

        if (r != null)
        {
            r = r.trim();
        }

        return r;
    }


    /**
    * Return a String containing the text of the column list of this statement.
    */
    public String getColumnList()
    {
        String r = null;
        ObjectVector v;

        try
        {
            // Only an INSERT with a VALUES node has a column list. Anything else returns null.
            if (type != TYPE_INSERT || valuesNode == null)
            {
                return null;
            }

            // Collected once and cached. getParameterText() shares the same cache.
            if (columnList == null)
            {
                columnList = new ObjectVector();
                columnCount = collectItems(columnsNode, columnList);
            }

            if (columnCount == 0)
            {
                //  If no column list was specified, return all columns.
                return "*";
            }

            v = null;

            StringBuilder b = new StringBuilder();

            // Items are joined with a bare comma, e.g. columns a and b give "a,b".
            for (int i = 0; i < columnCount; i++)
            {
                v = getItemValue(columnList, i);
                r = joinValues(v, null);

                b.append(r);

                if (i != columnCount-1)
                {
                    b.append(',');
                }
            }

            return b.toString();
        }
        catch (SQLException e)
        {
            return null;
        }
    }


    /**
    * Get one value of a column from an insert statement.
    */
    public String getValue(int i)
    {
        String r;
        ObjectVector v;

        try
        {
            if (type != TYPE_INSERT || valuesNode == null)
            {
                return null;
            }

            if (valueList == null)
            {
                valueList = new ObjectVector();
                valueCount = collectItems(valuesNode, valueList);
            }

            // i is one-based: getValue(1) reads item 0. Positions above valueCount return null.
            if (i > valueCount)
            {
                return null;
            }

            //  Value list is zero based.
            v = getItemValue(valueList, i - 1);

            r = joinValues(v, null);

            return r;
        }
        catch (SQLException e)
        {
            return null;
        }
    }


    /**
    * Get the full text of the VALUES clause of an INSERT statement.
    */
    public String getValuesClause()
    {
        String r;
        int count;

        if (type != TYPE_INSERT)
        {
            return null;
        }

        // The clause is built once and cached for the life of this object.
        if (valuesText != null)
        {
            return valuesText;
        }

        if (valuesNode != null)
        {
            count = getValueCount();

            if (count > 0)
            {
                StringBuilder b = new StringBuilder("(");
                r = null;

                // Values 1 to count-1 are followed by a comma and the last one by ')'. For
                // example, three values 5, 'x' and ? give "(5,'x',?)" after trimming each value.
                for (int i = 1; i < count; i++)
                {
                    r = getValue(i).trim();
                    b.append(r + ',');
                }

                r = getValue(count).trim();
                b.append(r + ')');

                valuesText = b.toString();
                return valuesText;
            }
        }

        return null;
    }


    /**
    * Get the text belonging to the i-th parameter marker: for an UPDATE the
    * assignment text up to the equal sign, for an INSERT the matching column.
    */
    public String getParameterText(int i)
    {
        String r;
        ObjectVector v = null;
        ObjectVector valueItem;

        try
        {
            // For UPDATE, i selects the i-th assignment that contains a 1018 node, counting from
            // 1. Assignments without one are skipped. For example, if only items 0 and 2 contain
            // one, i=2 selects item 2.
            if (type == TYPE_UPDATE)
            {
                if (assignmentsNode != null)
                {
                    if (assignments == null)
                    {
                        assignments = new ItemListParser();
                        // Parsed once and cached. If there is no assignments node, assignmentCount
                        // stays 0 and only i <= 0 passes the check below.
                        assignmentCount = assignments.parseItems(assignmentsNode, exceptions);
                    }
                }

                if (i <= assignmentCount)
                {
                    int count = 0;
                    boolean found = false;

                    for (int j = 0; count < i && j < assignmentCount; j++)
                    {
                        v = assignments.getItemValue(j);

                        if (containsType(v, SqlNode.NODE_PARAMETER))
                        {
                           count++;
                        }

                        if (count >= i)
                        {
                            found = true;
                            break;
                        }

                        // Cleared so that a walk that ends before reaching i returns null rather
                        // than the last item seen.
                        v = null;
                    }

                    if (found && v != null)
                    {
                        // Returns the assignment text up to, but not including, the first node
                        // whose value is "=".
                        return joinValues(v, "=");
                    }
                 }

                return null;
            }
            else if (type != TYPE_INSERT || valuesNode == null)
            {
                return null;
            }

            if (columnList == null)
            {
                columnList = new ObjectVector();
                columnCount = collectItems(columnsNode, columnList);
            }

            if (valueList == null)
            {
                valueList = new ObjectVector();
                valueCount = collectItems(valuesNode, valueList);
            }

            r = null;

            int index = 0;
            int markers = 0;

            // Walks the VALUES items until the i-th item containing a 1018 node. index then holds
            // that item's one-based position. If i is above valueCount or not positive, index
            // stays 0.
            if (i <= valueCount)
            {
                while (markers < i)
                {
                    //  Value list is zero based.
                    valueItem = getItemValue(valueList, index++);
                    if (valueItem == null)
                    {
                        return null;
                    }

                    if (containsType(valueItem, SqlNode.NODE_PARAMETER))
                    {
                       markers++;
                    }
                }
            }

            if (index == 0)
            {
                return null;
            }

            // If there are fewer columns than that position, the position itself is returned as
            // text. This includes the case with no column list. For example, with values (5, ?, ?)
            // and i=2, index is 3: columns (a,b,c) give "c", and no column list gives "3".
            if (index > columnCount)
            {
                //  Requesting count that is out-of-bounds
                return Integer.toString(index);
            }

            r = joinValues(getItemValue(columnList, index-1), null);

            return r;
        }
        catch (SQLException e)
        {
            return null;
        }
    }


    /***********************************************************************
    * Private methods follow:
    ************************************************************************/
    // Do the actual parsing of the SQL text.
    private void init() throws SQLException
    {
        SqlTreeParser p = null;
        int parser_flags = 0;

        // These are plain character checks on the raw text: any '?' or '{' counts, wherever it
        // appears.
        hasParams = hasParamMarker();
        hasEscape = hasEscapeSyntax();

        // OPT_BIT_4, OPT_BIT_8 and OPT_BIT_16 pass straight through to the parser. OPT_BIT_1 and
        // OPT_BIT_2 are derived from the text.
        if ((flags & OPT_BIT_4) != 0)
        {
            parser_flags |= OPT_BIT_4;
        }

        if ((flags & OPT_BIT_8) != 0)
        {
            parser_flags |= OPT_BIT_8;
        }

        if ((flags & OPT_BIT_16) != 0)
        {
            parser_flags |= OPT_BIT_16;
        }

        // Parameter parsing is requested only when a '?' is present. paramNodes is reset to an
        // empty vector before the parser runs.
        if (hasParams)
        {
            parser_flags |= OPT_BIT_1;
            paramNodes = new ObjectVector();
        }

        // Escape parsing needs both a '{' in the text and either OPT_BIT_2 or OPT_BIT_4 from the
        // caller.
        if (hasEscape && (((flags & OPT_BIT_4) != 0) || ((flags & OPT_BIT_2) != 0)))
        {
            parser_flags |= OPT_BIT_2;
        }

        p = new SqlTreeParser(context, parser_flags, readOnly);

        // Must come before parse(), so that the parser can call back into this statement while
        // building the tree.
        p.setStatement(this, exceptions);

        // Save the sql tree in this node.
        rootNode = p.parse(sql, '"');

        // The parser can report escapes that the '{' check did not set. parse() then applies the
        // escape rewrite as well.
        if (p.foundEscape)
        {
            hasEscape = true;
        }

        // Save collected pairs.
        pairs = p.pairs;
    }


    /**
    * Check the parse tree once and cache the result.
    */
    public boolean isSimpleQuery()
    {
        if (simpleQueryChecked == false)
        {
            // The result is cached only when the tree walk succeeds. After an exception, the
            // previous value (initially false) is returned and the walk is tried again on the next
            // call.
            try
            {
                SeparatedStatementDetector searcher = new SeparatedStatementDetector();

                // Save value for later uses.
                simpleQuery = !searcher.hasTrailingStatement(rootNode, exceptions);

                simpleQueryChecked = true;
            }
            catch (SQLException e)
            {
                //              Do not save value and throw away exception, we will try again later.
            }
        }

        return simpleQuery;
    }


    /**
    * Get the number of parameter markers in the SQL statement.
    * Cache the result and use the cached value for further calls.
    *
    * @return the number of parameter markers in the SQL statement.
    * @see #getParameterNames
    */
    public int getParameterCount()
    {
        try
        {
            // -1 marks "not computed". Once set, the count is never recomputed for this object.
            if (parameterCount == -1)
            {
                if (hasParams)
                {
                    paramNodes = new ObjectVector();
                    paramNodes = new ParameterCollector().collect(rootNode, exceptions);

                    // Cache count.
                    parameterCount = (paramNodes == null) ? 0 : paramNodes.size();
                }
                else
                {
                    // Cache zero size.
                    parameterCount = 0;
                }
            }
        }
        catch (SQLException e)
        {
            // An error returns 0 without caching, so a later call tries again.
            return 0;
        }

        return parameterCount;
    }


    /**
    * Return a list of Integers of the Parameter sizes.
    * @return a list of Integers of the Parameter sizes.
    */
    public List<Integer> getParameterLengths()
    {
        try
        {
            if (hasParams)
            {
                // Reuses the parser created by getParameterNames() if there is one.
                if (paramInfo == null)
                {
                    paramInfo = new ParameterNameParser();
                }

                return paramInfo.collectLengths(rootNode, exceptions);
            }
        }
        catch (SQLException ex)
        {
            // Fall through and return a default value...
        }

        // Return a List even on error.
        return Collections.emptyList();
    }


    /**
    * Builds ObjectVector of ArrayBinders based on the Parameter sizes.
    * @return vector containing an ObjectVector for each parameter array
    */
    public List<ObjectVector> buildArrays(ArrayBinder methodBinder)
    {
        try
        {
            if (hasParams)
            {
                List<ObjectVector> ret = new ArrayList<ObjectVector>();
                
                List sizes = getParameterLengths();
                // paramNum runs across all arrays, counting from 1. Entries with length <= 0 add a
                // null holder and consume no values. For example, lengths [2,0,3] give a binder of
                // values 1–2, then null, then a binder of values 3–5.
                int paramNum = 1;
                for (int i = 0; i < sizes.size(); i++)
                {
                    ObjectVector holder = null;
                    if (((Integer) sizes.get(i)).intValue() > 0)
                    {
                        holder = new ObjectVector();

                        ArrayBinder curBinder = new ArrayBinder(((Integer) sizes.get(i)).intValue(), exceptions, methodBinder.connection);
                        for (int j=1; j<=((Integer) sizes.get(i)).intValue(); j++)
                        {
                            curBinder.setValue(j, 1, methodBinder.getValue(paramNum++, 1));
                        }
                        holder.add(curBinder);
                    }
                    ret.add(holder);
                }

                return ret;
            }
        }
        catch (SQLException ex)
        {
            // Fall through and return a default value...
        }

        // Return a List even on error.
        return Collections.emptyList();
    }

    /**
    * Get the number of values of an insert statement.
    */
    public int getValueCount()
    {
        try
        {
            if (type != TYPE_INSERT || valuesNode == null)
            {
                return 0;
            }

            if (valueList == null)
            {
                valueList = new ObjectVector();
                valueCount = collectItems(valuesNode, valueList);
            }

            return valueCount;
        }
        catch (SQLException e)
        {
            return 0;
        }
    }


    /**
    * Count the top level 1002 nodes of the parse tree.
    */
    public int countRows()
    {
        int selects = 0;
           
        // rootNode must be set. Only top level 1002 nodes are counted, and 0 is returned when
        // there are none.
        SqlNode current = this.rootNode.getFirstChild();
    
        // Loop through top level nodes.
        while (current != null)
        {
            if (current.type == SqlNode.NODE_STATEMENT_ROOT)
            {
                selects++;
            }

            current = current.getNextSibling();
        }
        
        return selects;
    }



    /**
    * Set the value of the i-th parameter marker.
    *
    * @param value the value to assign to the parameter marker.
    */
    public void setParameter(int i, String value)
    {
        if (paramNodes != null)
        {
            // i is a zero-based index into paramNodes, which getParameterCount() fills. Nothing
            // happens if no '?' was found.
            SqlNode n = (SqlNode) paramNodes.elementAt(i);
            n.value = value;
        }
    }


    /**
    * Get the value of the nearest previous sibling of the i-th parameter marker,
    * skipping 1020 nodes.
    *
    * @return the value of that sibling, or null.
    */
    public String getBoundValue(int i)
    {
        String ret = null;
        SqlNode n;

        // Needs getParameterCount() to have cached a positive count. Otherwise the result is
        // always null.
        if (this.parameterCount > 0)
        {
            n = (SqlNode) this.paramNodes.elementAt(i);
            n = n.getPreviousSibling();

            // 1020 siblings are skipped. If no other sibling comes earlier, the result is null.
            while (n != null && n.type == SqlNode.NODE_WHITESPACE)
            {
                n = n.getPreviousSibling();
            }

            if (n != null)
            {
                ret = n.value;
            }
        }

        return ret;
    }


    /**
    * Determine the type of SQL statement: SELECT? INSERT? UPDATE?
    *
    */
    public boolean parseType() throws SQLException
    {
        boolean returnsResult = false;

        // Reset first so that re-parsing a batch entry does not keep the previous type.
        type = TYPE_NONE;

        // The block check comes before the first-word check. A matching block is TYPE_CALL even
        // when its first word would have matched another type.
        if (isPlSqlBlock())
        {
            type = TYPE_CALL;
            returnsResult = true;
        }
        else
        {
            String first = getFirstWord().toLowerCase(Locale.ENGLISH);

            if (first.equals("select") ||
                first.equals("with")   ||
                first.equals("xquery") ||
                first.equals("values"))
            {
                type = TYPE_SELECT;
                returnsResult = true;
            }
            else if (first.equals("create table"))
            {
                type = TYPE_CREATE;
            }
            else if (first.equals("insert") || first.equals("from"))
            {
                type = TYPE_INSERT;
            }
            else if (first.equals("update"))
            {
                type = TYPE_UPDATE;
            }
            else if (first.equals("delete"))
            {
                type = TYPE_DELETE;
            }
        }

        // True only for TYPE_CALL and TYPE_SELECT.
        return returnsResult;
    }

    /**********************************************************************
    * CREATE TABLE methods follow:
    ************************************************************************/

    /**
    * Return the number of column definitions in a CREATE TABLE statement.
    * Return zero on error, or -1 if this is not a CREATE TABLE statement.
    */
    public int parseCreateTable()
    {
        if (getType() != TYPE_CREATE)
        {
            return -1;
        }

        try
        {
            // Each call replaces the columns collected by an earlier call.
            createColumns = new ObjectVector();
            return collectItems(this.rootNode, createColumns);
        }
        catch (SQLException e)
        {
            return 0;
        }
    }


    /**
    * Get one column from a CREATE TABLE statement.
    */
    public ObjectVector getCreateColumn(int i)
    {
        try
        {
            if (createColumns == null)
            {
                return null;
            }

            return getItem(createColumns, i);
        }
        catch (SQLException e)
        {
            return null;
        }
    }


    /**
    * Set one column of a CREATE TABLE statement.
    */
    public void setCreateColumn(int i, String s)
    {
        try
        {
            if (createColumns != null)
            {
                setItem(createColumns, i, s);
            }
        }
        catch (SQLException e)
        {
            // There isn't an exception on this API, so just ignore.
        }
    }


    /*
    * Build a vector of all items below the given node:
    */
    public int collectItems(SqlNode key, ObjectVector into) throws SQLException
    {
        // Element 0 of the vector is the counter itself. getItem(), getItemValue() and setItem()
        // read element 0, so they only accept vectors filled by collectItems(). The counter is
        // added even if counting then throws.
        ItemCounter counter = new ItemCounter();
        
        into.addElement(counter);
        
        return counter.countItems(key, exceptions);
    }

    public int collectItems(ObjectVector into) throws SQLException
    {
        return collectItems(this.rootNode, into);
    }

    /**
    * Get one item of a column. (zero-based)
    *
    * @param items The column (as returned in collectItems)
    *
    * @param i The position in the column
    */
    public ObjectVector getItem(ObjectVector items, int i) throws SQLException
    {
        return ((ListItem) items.elementAt(0)).getItem(i);
    }

    /**
    * Get one item value of a column. (zero-based)
    *
    * @param items The column (as returned in collectItems)
    *
    * @param i The position in the column
    */
    public ObjectVector getItemValue(ObjectVector items, int i) throws SQLException
    {
        return ((ListItem) items.elementAt(0)).getItemValue(i);
    }

    /**
    * Modify the text of an item of a column.
    *
    * @param items The column (as returned in collectItems)
    *
    * @param i The position in the column
    */
    public void setItem(ObjectVector items, int i, String text) throws SQLException
    {
        ((ListItem) items.elementAt(0)).setItem(i, text + " ", exceptions);
    }


    /**
    * Get the SELECT list of this statement.
    */
    public String getSelectList()
    {
        StringBuilder selList = new StringBuilder();

        try
        {
            // For a non-SELECT statement the count is -1, so no item is added and the result is ""
            // rather than null.
            int size = countSelectItems();

            for (int i = 0; i < size; i++)
            {
                ObjectVector item = getSelectItem(i);
                int itemSize = item.size();

                for (int j = 0; j < itemSize; j++)
                {
                    // The strings of one item are concatenated as they are, and items are
                    // separated by ", ".
                    selList.append((String) item.elementAt(j));
                }

                if (i < size - 1)
                {
                    selList.append(", ");
                }
            }
        }
        catch (SQLException e)
        {
            return null;
        }
        return selList.toString();
    }

    protected String getTableName()
    {
        String r = null;
        SqlNode f = null;

        if (getType() == TYPE_SELECT)
        {
            NodeFinder finder = new NodeFinder();

            try
            {
                // The text of the first table reference in a SELECT. Null when there is none or on
                // any exception.
                f = finder.findFirstOfType(rootNode, SqlNode.NODE_TABLE_REFERENCE, exceptions);

                if (f != null)
                {
                    SqlTextBuilder p = new SqlTextBuilder();
                    r = p.toSqlText(f, false, exceptions);
                }
            }
            catch (Exception e)
            {
                // Ignore error.
            }
        }

        return r;
    }


    public int countSelectItems() throws SQLException
    {
        if (getType() != TYPE_SELECT)
        {
            return -1;
        }

        // Each call re-parses the tree and replaces the cached item list used by getSelectItem()
        // and setSelectItem().
        selectItems = new ItemListParser();

        return selectItems.parseItems(rootNode, exceptions);
    }

    public ObjectVector getSelectItem(int i) throws SQLException
    {
        if (selectItems == null)
        {
            if (countSelectItems() == -1)
            {
                return null;
            }
        }

        return selectItems.getItem(i);
    }

    public void setSelectItem(int i, String text) throws SQLException
    {
        if (selectItems == null)
        {
            if (countSelectItems() == -1)
            {
                return;
            }
        }

        // A trailing space is appended to the new text, as in setItem().
        selectItems.setItem(i, text + " ", exceptions);

        return;
    }

    /**
     * Returns whether a String vector contains a given string, ignoring case.
     * @param v The vector of the strings
     */
    public boolean containsIgnoreCase(ObjectVector v, String s)
    {
        int size = v.size();
        for (int i = 0; i < size; i++)
        {
            if (s.equalsIgnoreCase((String) v.elementAt(i)))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns whether a node vector contains a node of the given type.
     * @param v The vector of the nodes
     */
    public boolean containsType(ObjectVector v, int type)
    {
        int size = v.size();
        for (int i = 0; i < size; i++)
        {
            if (type == ((SqlNode) v.elementAt(i)).type)
            {
                return true;
            }
        }

        return false;
    }

    public String joinValues(ObjectVector v, String s)
    {
        StringBuilder value = new StringBuilder();

        int size = v.size();
        SqlNode node;

        for (int i = 0; i < size; i++)
        {
            node = (SqlNode) v.elementAt(i);
            // Nodes with a null value are skipped. For example, values "a", " ", "=", "?" with
            // separator "=" give "a ".
            if (node.value != null)
            {
                if (s != null && s.equals(node.value))
                {
                    //  Stop at the separator.
                    return value.toString();
                }

                value.append(node.value);
            }
        }

        return value.toString();
    }


    public String buildSql(boolean prepared, BaseConnection con) throws SQLException
    {
        String newSql = null;

        if (getType() == TYPE_SELECT)
        {
            int j;

            SelectTokenizer tokenizer = new SelectTokenizer();
            
            tokenizer.tokenize(rootNode, exceptions);

            int item_count = tokenizer.getTokenCount();

            int part = 1;
            boolean appendTable = true;
            boolean inParen = false;
            if (item_count > 0)
            {
                newSql = "";

                for (j = 0; j < item_count; j++)
                {
                    String token = tokenizer.getToken(j);

                    // Tokens are read as alternating names and separators. Once an even-position
                    // token starts with '.' or ':', separators are expected at even positions.
                    if (j % 2 == 0)
                    {
                        char c = token.charAt(0);
                        if (c == '.' || c == ':')
                        {
                            part = 0;
                        }
                    }

                    if ((j % 2) == part)
                    {
                        char c = token.charAt(0);
                        if (c != '.' && c != ':')
                        {
                            // A non-separator token in a separator slot adds a space when prepared
                            // is true. When prepared is false, appending stops for all remaining
                            // tokens.
                            if (prepared)
                            {
                                newSql = newSql + ' ';
                            }
                            else
                            {
                                appendTable = false;
                            }
                        }
                    }

                    if (j > 0)
                    {
                        char c = token.charAt(0);

                        if (c == '(')
                        {
                            inParen = true;
                        }
                        else if (c == ')')
                        {
                            inParen = false;
                        }
                    }

                    // A comma outside parentheses makes the whole result null. Parentheses are
                    // only tracked from the second token on.
                    if (!inParen)
                    {
                        char c = token.charAt(0);

                        // A top level comma ends the build.
                        if (c == ',')
                        {
                            newSql = null;
                            break;
                        }
                    }

                    // For example, tokens "s", ".", "t" give "s.t": no space is added next to '.',
                    // ':', '(', ',' or an existing space.
                    if (appendTable)
                    {
                        //  If we don't already have a token separator, add one.
                        if (newSql.length() > 0 && ".: (,".indexOf(newSql.charAt(newSql.length() - 1)) < 0)
                        {
                            // ... unless the new token starts with a separator.
                            if (".: ),".indexOf(token.charAt(0)) < 0)
                            {
                                newSql += ' ';
                            }
                        }

                        newSql = newSql + token;
                    }
                }
            }
        }

        // newSql may still be null here, either for a non-SELECT, no tokens, or a top level comma.
        if (con.identifierCase == 1)
        {
            return QualifiedName.normalizeCase(newSql, con);
        }
            
        return newSql;
    }


    /**
    * Same as buildSql(false, con).
    */
    public String buildSqlText(BaseConnection con) throws SQLException
    {
        return buildSql(false, con);
    }


    /**
    * Determine if the parse tree of a SELECT contains a node of the given type.
    */
    protected boolean hasSubNode(int type)
    {
        boolean r = false;
        NodeFinder finder;

        if (getType() == TYPE_SELECT)
        {
            finder = new NodeFinder();

            try
            {
                SqlNode node = this.rootNode;
                SqlNode temp = finder.findFirstOfType(node, type, exceptions);
                
                if (temp != null)
                {
                    r = true;
                }
            }
            catch (SQLException e)
            {
                // There's no return value API for an exception, so just return default value.
            }
        }

        return r;
    }


    public boolean getKeyset()
    {
        return keyset;
    }


    void setKeyset(boolean b)
    {
        keyset = b;
    }


    public boolean getOutParam()
    {
        return outParam;
    }


    public void setMultiRow(boolean b)
    {
        multiRow = b;
    }


    public boolean getMultiRow()
    {
        return multiRow;
    }


    void setOutParam(boolean b)
    {
        outParam = b;
    }


    public boolean hasLimit()
    {
        return hasSubNode(1010);
    }


    public boolean hasWhereClause()
    {
        boolean has = false;
        NodeFinder finder;

        switch (getType())
        {
        case TYPE_SELECT:
        case TYPE_DELETE:
        case TYPE_UPDATE:

            finder = new NodeFinder();

            try
            {
                SqlNode node = finder.findFirstOfType(rootNode,
                                                      SqlNode.NODE_WHERE_CLAUSE,
                                                      exceptions);

                // A 1009 node counts only if it has at least one child.
                if (node != null && node.firstChild != null)
                {
                    has = true;
                }
            }
            catch (SQLException e)
            {
                // There's no return value API for an exception, so just ignore error
            }

            break;

        case TYPE_NONE:
        case TYPE_INSERT:

            // For these types the lowercased raw text is searched for the letters "where"
            // anywhere, including inside names and literals. CREATE and CALL fall through to
            // false.
            return sql.toLowerCase().indexOf("where") != -1;
        }

        return has;
    }


    public boolean hasJoin()
    {
        return hasSubNode(1013);
    }


    public boolean hasGroupBy()
    {
        return hasSubNode(SqlNode.NODE_GROUPBY_CLAUSE);
    }


    public boolean hasOrderBy()
    {
        return hasSubNode(SqlNode.NODE_ORDERBY_CLAUSE);
    }


    public boolean containsAny(String[] items) throws SQLException
    {
        //
        // Outer loop:
        // go through all items of the select list
        //
        if (items == null)
        {
            return false;
        }

        // For a non-SELECT the size is -1, so the result is false.
        int size = countSelectItems();

        for (int i = 0; i < size; i++)
        {
            ObjectVector v = getSelectItem(i);

            // Inner loop: compare the item with all strings in items
            // all checks are case-insensitive
            for (int j = 0; j < items.length; j++)
            {
                // An item that contains a "?" element matches regardless of the given strings. An
                // empty items array still returns false.
                if (   containsIgnoreCase(v, items[j])
                        || containsIgnoreCase(v, "?"))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
    * Returns true if the first select item contains a DISTINCT.
    */
    public boolean isDistinct() throws SQLException
    {
        // Only the first SELECT item is checked.
        int size = countSelectItems();

        if (size > 0 &&
            containsIgnoreCase(getSelectItem(0), "DISTINCT"))
        {
            return true;
        }

        return false;
    }


    // ########   PRIVATE UTILITY METHODS                 ############## //


    /**
    * Check the SQL for any sequences of characters that may indicate the need for
    * parameter processing.
    */
    private boolean hasParamMarker()
    {
        // Is there a ? in the SQL text?
        if (sql.indexOf('?') == -1)
        {
            return false;
        }

        return true;
    }


    /**
    * Check the SQL for any sequences of characters that may indicate the need
    * for escape processing.
    */
    private boolean hasEscapeSyntax()
    {
        // Is there an escape introducer, {, in the SQL text?
        if (sql.indexOf('{') == -1)
        {
            return false;
        }
        return true;
    }


    /**
    * Returns the column strings collected from the parse tree.
    */
    public ObjectVector getAllNodes()
    {
        // Create the visitor.
        ColumnPredicateCollector sct = new ColumnPredicateCollector();
        
        // Parse the tree for columns.
        return sct.collectColumnStrings(this.rootNode, exceptions);
    }


    public ObjectVector getPairs()
    {
        SqlNode first;
        SqlNode second;

        try
        {
            if (getType() != TYPE_SELECT)
            {
                return null;
            }

            // If the original parse collected no pairs, the same text is parsed again with
            // OPT_BIT_4 | OPT_BIT_16 just to get them. The helper statement is then discarded.
            if (this.pairs == null)
            {
                SqlStatement s = new SqlStatement(this, SqlStatement.OPT_BIT_4 | SqlStatement.OPT_BIT_16);

                this.pairs = s.pairs;
            }

            if (this.pairs == null ||
                this.pairs.size() <= 0)
            {
                return null;
            }

            ObjectVector items = new ObjectVector();

            int entries = this.pairs.size();
            for (int i = 0; i < entries; i++)
            {
                QualifiedName ref = null;
                final Object[] entry = (Object[]) this.pairs.elementAt(i);

                first = (SqlNode) entry[0];
                second = (SqlNode) entry[1];

                ref = new QualifiedName();

                // The children of the first node supply the name parts in order. The second node,
                // when present, supplies the full name.
                SqlNode name = first.firstChild;

                while (name != null)
                {
                    ref.addPart(name.value);
                    name = name.nextSibling;
                }

                if (second != null)
                {
                    ref.setFullName(second.value);
                }

                items.add(ref);
            }


            return items;
        }
        catch (SQLException e)
        {
            return null;
        }
    }


    public ColumnInfo[] getSelectItems()
    {
        try
        {
            if (getType() != TYPE_SELECT)
            {
                return null;
            }

            int size = countSelectItems();

            // Null for an empty SELECT list, and also when this is not a SELECT (size -1).
            if (size <= 0)
            {
                return null;
            }

            ColumnInfo items[] = new ColumnInfo[size];

            for (int i = 0; i < size; i++)
            {
                ObjectVector v = getSelectItem(i);

                items[i] = new ColumnInfo(v);
            }

            return items;
        }
        catch (SQLException e)
        {
            // Fall thru and return nothing.
        }

        return null;
    }


    /**
    * Return true for SELECT, CALL, INSERT, UPDATE and DELETE statements.
    */
    public boolean isExecutable()
    {
        boolean executable = false;

        // CREATE and NONE are the only types that are not executable.
        switch (type)
        {
        case TYPE_SELECT:
        case TYPE_CALL:
        case TYPE_INSERT:
        case TYPE_UPDATE:
        case TYPE_DELETE:
            executable = true;
        }

        return executable;
    }
}
