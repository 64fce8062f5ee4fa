/*
 * Saves three section channels and one child through Channel.saveChannel, then queries the
 * provider twice: once as the drawer selects sections (active sections only, ordered by indexC)
 * and once for children by parent_id. The first query checks that the inactive section is left out
 * and that rows come back in index order rather than save order. The second checks that the child
 * is linked through the row id saveChannel returned.
 */
package com.cisco.androidcisco.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;

import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.model.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The channels table as the menu sync writes it and the drawer reads it. */
@RunWith(RobolectricTestRunner.class)
public class NewsProviderChannelsTest {

    /**
     * Builds an unsaved section channel whose server id is 100 plus its index, so index 2 gives
     * 102, the value checked on the second cursor row.
     */
    private static Channel section(String title, int index, int active) {
        Channel ch = new Channel();
        ch.setTitle(title);
        ch.setType(CiscoContract.ChannelsType.SECTION);
        ch.setIsSection(1);
        ch.setIsActive(active);
        ch.setIndex(index);
        ch.setServerId(100 + index);
        return ch;
    }

    @Test
    public void drawerReadsActiveSectionsInIndexOrder() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // The returned row id becomes the child's parent_id; Second is saved before First, so a
        // First-then-Second result can only come from the indexC sort.
        int second = section("Second", 2, 1).saveChannel(cr);
        section("First", 1, 1).saveChannel(cr);
        section("Hidden", 0, 0).saveChannel(cr);
        Channel child = new Channel();
        child.setTitle("Child");
        child.setType(CiscoContract.ChannelsType.HTML);
        child.setParentId(second);
        child.setIsActive(1);
        child.saveChannel(cr);

        Cursor c = cr.query(CiscoContract.Channels.CONTENT_URI,
                new String[]{"_id", "title", "server_id"}, "is_section = ? AND is_active = ?",
                new String[]{"1", "1"}, "indexC ASC");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("First", c.getString(1));
        c.moveToNext();
        assertEquals("Second", c.getString(1));
        assertEquals(102, c.getInt(2));
        c.close();

        // The selection uses the table-qualified parent_id column built by createFullColumnName.
        Cursor kids = cr.query(CiscoContract.Channels.CONTENT_URI, new String[]{"title"},
                NewsProvider.createFullColumnName("channels", "parent_id") + " = ?",
                new String[]{String.valueOf(second)}, null);
        assertEquals(1, kids.getCount());
        kids.moveToFirst();
        assertEquals("Child", kids.getString(0));
        kids.close();
    }
}
