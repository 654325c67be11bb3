/*
 * Generates SQL scripts from the Hibernate mappings configured in hibernate.cfg.xml, writing them
 * to files rather than running DDL. main runs a full create script first, then a delta script from
 * SchemaUpdate, and each step builds its own registry and metadata from the same config file. The
 * create script is read back, edited, echoed and rewritten in place.
 */
package it.dorralia.hibernate.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.EnumSet;

import org.hibernate.boot.Metadata;
import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.registry.StandardServiceRegistry;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.tool.hbm2ddl.SchemaExport;
import org.hibernate.tool.hbm2ddl.SchemaUpdate;
import org.hibernate.tool.schema.TargetType;

public class GenerateSchema {

    private static final String DELIMITER = ";";

    public static void main(String args[]) {
        new GenerateSchema().createSchemaWithHibernate5();
        new GenerateSchema().updateSchemaWithHibernate5();
        // Status 0 is reached only if both steps return; a failure in the create step has already
        // exited with -1.
        System.exit(0);
    }

    public void createSchemaWithHibernate5() {
        try {
            StandardServiceRegistryBuilder builder = new StandardServiceRegistryBuilder();
            builder.configure("hibernate.cfg.xml");
            StandardServiceRegistry serviceRegistry = builder.build();
            Metadata metadata = new MetadataSources(serviceRegistry).buildMetadata();
            SchemaExport schemaExport = new SchemaExport();
            schemaExport.setFormat(true);
            // Halting on error turns a failing statement into an exception, which the catch below
            // turns into exit code -1.
            schemaExport.setHaltOnError(true);
            schemaExport.setDelimiter(DELIMITER);
            File schemaOutputFile = new File("src/main/resources/database/schema.sql");
            // Deleting the old script first means the file holds only this run's output.
            if (schemaOutputFile.exists()) {
                schemaOutputFile.delete();
            }
            schemaExport.setOutputFile(schemaOutputFile.toString());
            // The SCRIPT target writes the DDL to the output file only, without executing it
            // against a database.
            schemaExport.createOnly(EnumSet.of(TargetType.SCRIPT), metadata);
            metadata.buildSessionFactory().close();
            // The text is read back through readFromInputStream, which ends every line with "\n",
            // so the exact match in the replace below holds even if the file used CRLF endings.
            String contenuto = readFromInputStream(new FileInputStream(schemaOutputFile.toString()));
            // strip the initial sequence row from the generated script
            contenuto = contenuto.replace("    insert into hibernate_sequences(sequence_name, next_val) values ('default',0);\n\n", "");
            System.out.println(contenuto);
            FileWriter fw = new FileWriter(schemaOutputFile);
            fw.write(contenuto);
            fw.close();
        } catch (Exception e) {
            e.printStackTrace(System.err);
            System.exit(-1);
        }
    }

    public void updateSchemaWithHibernate5() {
        StandardServiceRegistryBuilder builder = new StandardServiceRegistryBuilder();
        builder.configure("hibernate.cfg.xml");
        StandardServiceRegistry serviceRegistry = builder.build();
        Metadata metadata = new MetadataSources(serviceRegistry).buildMetadata();
        SchemaUpdate schemaUpdate = new SchemaUpdate();
        schemaUpdate.setFormat(true);
        schemaUpdate.setHaltOnError(true);
        schemaUpdate.setDelimiter(DELIMITER);
        File outputFile = new File("src/main/resources/database/schema-delta.sql");
        if (outputFile.exists()) {
            outputFile.delete();
        }
        schemaUpdate.setOutputFile(outputFile.toString());
        // This step has no try/catch, so an exception here propagates out of main instead of
        // exiting with -1.
        schemaUpdate.execute(EnumSet.of(TargetType.SCRIPT), metadata);
        metadata.buildSessionFactory().close();
    }

    private String readFromInputStream(InputStream inputStream) throws IOException {
        StringBuilder resultStringBuilder = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = br.readLine()) != null) {
                // A "\n" is appended after every line, including the last one.
                resultStringBuilder.append(line).append("\n");
            }
        }
        return resultStringBuilder.toString();
    }
}
