/*
 * Makes a temporary folder holding five empty files and two folders. list() builds a
 * FileBrowserActivity without launching it, sets its private currentDir and fileFilters fields by
 * reflection, and calls its private listFilteredFiles. It returns the names in the order given
 * back.
 */
package com.evrevia.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The file browser lists every folder and only the files whose names end in one of the filters,
 * in any case; folders come first, each group sorted by name ignoring case.
 */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserFilterTest {

    private File dir;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("browse").toFile();
        // "gpx" has no dot, so it matches no ".gpx" filter, and notes.txt matches none of them;
        // "b.GPX" is listed only if the match ignores case.
        for (String name : new String[]{"b.GPX", "a.zip", "notes.txt", "c.db3", "gpx"}) {
            assertTrue(new File(dir, name).createNewFile());
        }
        assertTrue(new File(dir, "Zeta").mkdir());
        // A folder named like a text file shows that folders are kept whatever their name.
        // "alpha.txt" sorting before "Zeta" shows the sort ignores case.
        assertTrue(new File(dir, "alpha.txt").mkdir());
    }

    private String[] list(String[] filters) throws Exception {
        FileBrowserActivity browser = new FileBrowserActivity();
        set(browser, "currentDir", dir);
        set(browser, "fileFilters", filters);
        Method m = FileBrowserActivity.class.getDeclaredMethod("listFilteredFiles");
        m.setAccessible(true);
        // Method.invoke returns Object, and any exception thrown inside comes back wrapped in
        // InvocationTargetException, which fails the test.
        File[] files = (File[]) m.invoke(browser);
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName();
        }
        return names;
    }

    private static void set(Object o, String name, Object value) throws Exception {
        Field f = FileBrowserActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    @Test
    public void foldersFirstThenFilesMatchingAFilter() throws Exception {
        assertArrayEquals(new String[]{"alpha.txt", "Zeta", "a.zip", "b.GPX", "c.db3"},
                list(new String[]{".gpx", ".zip", ".db3"}));
    }

    @Test
    public void noFiltersLeaveOnlyTheFolders() throws Exception {
        // With an empty filter array no file can match, so only the two folders remain, still in
        // name order.
        assertArrayEquals(new String[]{"alpha.txt", "Zeta"}, list(new String[0]));
    }
}
