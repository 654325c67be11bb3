/*
 * Tests the create and update scripts that GenerateSchema writes to fixed resource paths, checking
 * that each run replaces the old file content. The create test checks for the generator and entity
 * tables, and the delta test first prepares a live PostgreSQL table.
 */
package it.dorralia.hibernate.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;

public class GenerateSchemaTest {

    /**
     * Writing a stale marker first means the final assertion fails unless the job actually
     * overwrote the script.
     */
    private static String runOver(Path script, Runnable job) throws Exception {
        Files.createDirectories(script.getParent());
        Files.writeString(script, "stale\n");
        job.run();
        String content = Files.readString(script);
        assertFalse(content.contains("stale"));
        return content;
    }

    @Test
    public void createScriptHasTablesWithoutSeedRow() throws Exception {
        String script = runOver(Paths.get("src/main/resources/database/schema.sql"),
                new GenerateSchema()::createSchemaWithHibernate5);
        assertTrue(script.contains("create table hibernate_sequences"));
        assertTrue(script.contains("create table Item"));
        // The table generator needs hibernate_sequences, but the create script must not contain
        // its seed insert.
        assertFalse(script.contains("insert into hibernate_sequences"));
    }

    @Test
    public void deltaScriptAddsMissingColumnOnly() throws Exception {
        // Needs a reachable local PostgreSQL backend database.
        try (Connection connection = DriverManager.getConnection("jdbc:postgresql://localhost:5432/backend", "backend", "backend");
                Statement statement = connection.createStatement()) {
            statement.execute("drop table if exists Item");
            // Leaving out name means the update must add only that column and not recreate Item.
            statement.execute("create table Item (id int8 not null primary key)");
        }
        String delta = runOver(Paths.get("src/main/resources/database/schema-delta.sql"),
                new GenerateSchema()::updateSchemaWithHibernate5);
        assertTrue(delta.contains("add column name varchar(255)"));
        assertFalse(delta.contains("create table Item"));
    }
}
