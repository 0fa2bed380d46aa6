/*
 * Sorts the user's geocache lists with UsersApiImpl.sortLists. Lists of type 2 come after all
 * other types, and types 1 and 3 are not separated. Within each group names are compared ignoring
 * case, and a null entry goes last of all. Worked through: pq (alpha, 2), null, watch (Zulu, 3),
 * beta (1), Alpha (1) sorts to Alpha, beta, Zulu, alpha (type 2), null.
 */
package com.evrevia.gcapi_v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evrevia.gcapi_v1.impl.UsersApiImpl;
import com.evrevia.gcapi_v1.model.GeocacheList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The order in which the user's lists are shown: lists of type 2 after all others, names ignoring
 * case within each group, nulls last.
 */
public class UsersApiImplTest {

    /**
     * Sets only the two fields the sort reads, name and typeId.
     */
    private static GeocacheList list(String name, int typeId) {
        GeocacheList list = new GeocacheList();
        list.name = name;
        list.typeId = typeId;
        return list;
    }

    @Test
    public void typeTwoListsGoLastAndNamesIgnoreCase() throws Exception {
        GeocacheList pq = list("alpha", 2);
        GeocacheList bookmarkB = list("beta", 1);
        GeocacheList bookmarkA = list("Alpha", 1);
        GeocacheList watch = list("Zulu", 3);
        // A mutable copy, in case sortLists sorts in place; the input order is deliberately mixed
        // and includes a null.
        List<GeocacheList> lists = new ArrayList<>(Arrays.asList(pq, null, watch, bookmarkB, bookmarkA));

        List<GeocacheList> sorted = UsersApiImpl.sortLists(lists);

        // "Alpha" and "alpha" are equal when case is ignored, yet they sit far apart because the
        // type 2 group comes last.
        assertEquals(Arrays.asList(bookmarkA, bookmarkB, watch, pq), sorted.subList(0, 4));
        assertNull(sorted.get(4));
    }
}
