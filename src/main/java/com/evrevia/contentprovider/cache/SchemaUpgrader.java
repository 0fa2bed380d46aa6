/*
 * Probes the tables of an opened cache database with one-row SELECTs that name the expected
 * columns, and rebuilds any table whose probe fails. Filter, Sorting, LogImages and CacheImages
 * are dropped and recreated when a probe throws SQLiteException, which discards their rows. Caches
 * only gains the TempDisabled column and keeps its data.
 */
package com.evrevia.contentprovider.cache;

import android.database.sqlite.SQLiteException;

import io.requery.android.database.sqlite.SQLiteDatabase;

public class SchemaUpgrader {  
    public static void repairTables(SQLiteDatabase db) {        
        boolean mustCreate = false;
        
        // A missing table and a missing listed column both make this query fail, and either case
        // leads to a rebuild.
        try { db.rawQuery("SELECT lastfilter FROM FILTER LIMIT 1", null); }
        catch (SQLiteException e) { 
            mustCreate = true;            
        }
        
        if (mustCreate) {
            // Dropping first also removes a Filter table that exists but lacks lastfilter.
            db.execSQL("DROP TABLE IF EXISTS Filter;");
            db.execSQL("CREATE TABLE Filter (lastfilter text default '' not null);");
        }
        
        mustCreate = false;
        
        try { db.rawQuery("SELECT lastsort FROM SORTING LIMIT 1", null); }
        catch (SQLiteException e) { 
            mustCreate = true;            
        }
        
        if (mustCreate) {
            db.execSQL("DROP TABLE IF EXISTS Sorting;");
            db.execSQL("CREATE TABLE Sorting (lastsort text default '' not null);");            
        }
        
        // test for new columns
        // LogImages
        mustCreate = false;
        
        // Every expected column is listed, so a table missing even one of them, for example iGuid,
        // is rebuilt empty.
        try { db.rawQuery("SELECT iCode, iLogid, iName, iDescription, iGuid, iImage FROM LogImages LIMIT 1", null); }
        catch (SQLiteException e) {
            mustCreate = true;            
        }
        
        if (mustCreate) {
            db.execSQL("DROP TABLE IF EXISTS LogImages;");
            db.execSQL("CREATE TABLE LogImages (iCode text default '' not null, iLogid Integer default 0, iName text default '' not null, iDescription text default '' not null, iGuid text default '' not null,iImage text default '' not null);");
            db.execSQL("CREATE INDEX LogImagesI1 on LogImages (iCode,iLogId);");
        }
        
        // CacheImages
        mustCreate = false;        
        
        try { db.rawQuery("SELECT iCode, iName, iDescription, iGuid, iImage FROM CacheImages LIMIT 1", null); }
        catch (SQLiteException e) { 
            mustCreate = true;
        }
        
        if (mustCreate) {
            db.execSQL("DROP TABLE IF EXISTS CacheImages;");
            db.execSQL("CREATE TABLE CacheImages (iCode text default '' not null, iName text default '' not null, iDescription text default '' not null, iGuid text default '' not null, iImage text default '' not null);");
            db.execSQL("CREATE INDEX CacheImagesI1 on CacheImages (iCode);");
        }
                        
        // Caches      
        try { db.rawQuery("SELECT TempDisabled FROM Caches LIMIT 1", null); }
        catch (SQLiteException e) { 
            // ALTER TABLE adds the column in place, so existing caches keep their rows and read
            // TempDisabled as 0.
            db.execSQL("ALTER TABLE Caches ADD COLUMN TempDisabled integer default 0 not null;");
        }
        
        // EvreVia is always recreated, so onOpen finds it and skips the version-1 upgrade.
        db.execSQL("DROP TABLE IF EXISTS EvreVia;");
        db.execSQL("CREATE TABLE EvreVia (dummy text default '' not null);");
    }
}
