/*
 * Checks the text SqlWriter produces for a SelectStatement built from a Table, its columns and
 * condition objects. render() writes with an empty indent and folds line breaks and runs of
 * whitespace into single spaces. Each expected string therefore pins down the order of clauses,
 * the ANDs between top-level conditions and the parentheses a nested condition adds, while layout
 * is ignored.
 */
package com.evrevia.sql;

import static org.junit.Assert.assertEquals;

import com.evrevia.sql.conditions.AndCondition;
import com.evrevia.sql.conditions.ComparisonCondition;
import com.evrevia.sql.conditions.InCondition;
import com.evrevia.sql.conditions.NotCondition;
import com.evrevia.sql.render.SqlWriter;

import org.junit.Test;

/**
 * Builds selections the way the cache filter does: SELECT Caches.* with conditions, written with
 * no indent and whitespace collapsed to single spaces.
 */
public class CacheFilterSqlTest {

    private static String render(SelectStatement statement) {
        SqlWriter writer = new SqlWriter("");
        statement.write(writer);
        // Line breaks become spaces first, then each run of whitespace becomes one space, which is
        // why every expected string ends in a single space.
        return writer.toString().replace("\n", " ").replaceAll("\\s+", " ");
    }

    @Test
    public void textValuesAreQuotedLiteralsForEqualsAndIn() {
        Table table = new Table("Caches");
        SelectStatement statement = new SelectStatement();
        statement.addColumns(table.allColumns());
        statement.addCondition(new ComparisonCondition(table, "CacheType", "=", "T"));
        // The two top-level conditions are joined with AND and neither is put in parentheses.
        // String values come out in single quotes.
        statement.addCondition(new InCondition(table, "Container", new String[] {"Micro", "Small"}));

        assertEquals("SELECT Caches.* FROM Caches WHERE Caches.CacheType = 'T' AND "
                + "Caches.Container IN ( 'Micro', 'Small' ) ", render(statement));
    }

    @Test
    public void quotesInsideTextValuesAreDoubled() {
        Table table = new Table("Caches");
        SelectStatement statement = new SelectStatement();
        statement.addColumns(table.allColumns());
        // NOT puts its condition in parentheses, and the quote inside GC1'A is doubled to GC1''A
        // inside the literal.
        statement.addCondition(new NotCondition(new InCondition(table, "Code", new String[] {"GC1'A"})));

        assertEquals("SELECT Caches.* FROM Caches WHERE ( NOT Caches.Code IN ( 'GC1''A' ) ) ",
                render(statement));
    }

    @Test
    public void rangesAndNumbersAreWrittenBare() {
        Table table = new Table("Caches");
        SelectStatement statement = new SelectStatement();
        statement.addColumns(table.allColumns());
        // A nested AndCondition is put in parentheses as a unit and then joined to the next
        // top-level condition. Float and long values are written bare, so 1.5f appears as 1.5 and
        // 0L as 0.
        statement.addCondition(new AndCondition(new ComparisonCondition(table, "Difficulty", ">=", 1.5f),
                new ComparisonCondition(table, "Difficulty", "<=", 3.0f)));
        statement.addCondition(new ComparisonCondition(table, "Archived", "=", 0L));

        assertEquals("SELECT Caches.* FROM Caches WHERE ( Caches.Difficulty >= 1.5 AND "
                + "Caches.Difficulty <= 3.0 ) AND Caches.Archived = 0 ", render(statement));
    }

    @Test
    public void nameSearchIsAnEscapedLikePattern() {
        Table table = new Table("Caches");
        SelectStatement statement = new SelectStatement();
        statement.addColumns(table.allColumns());
        // For LIKE, the value gets a % on each side, and each %, _ and ^ in it is prefixed with ^,
        // which the ESCAPE '^' clause declares. For example, 50%_it's^ becomes %50^%^_it''s^^%,
        // with the quote doubled as well.
        statement.addCondition(new ComparisonCondition(table, "Name", "LIKE", "50%_it's^"));

        assertEquals("SELECT Caches.* FROM Caches WHERE Caches.Name LIKE '%50^%^_it''s^^%' ESCAPE '^' ",
                render(statement));
    }

    @Test
    public void withoutConditionsThereIsNoWhere() {
        Table table = new Table("Caches");
        SelectStatement statement = new SelectStatement();
        statement.addColumns(table.allColumns());

        // With no conditions the WHERE keyword is left out completely.
        assertEquals("SELECT Caches.* FROM Caches ", render(statement));
    }
}
