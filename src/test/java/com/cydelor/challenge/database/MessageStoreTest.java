/*
 * Checks the chat store classes against the database that DatabaseManager.init opens before each
 * test. MessageHistory keeps a paged history for each conversation. LatestMessageHistory keeps the
 * newest message of each conversation and copies it onto MatchUser objects. MatchUserDao keeps
 * friends per owner uid. The helpers always build messages from me to bob and users with
 * createTime 100, so each test varies only the fields it asserts on.
 */
package com.cydelor.challenge.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.server.model.MatchUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MessageStoreTest {

    @Before
    public void openDatabase() {
        DatabaseManager.init(RuntimeEnvironment.getApplication());
    }

    private static ChatMessageModel message(String msgId, long sendTime, String body) {
        ChatMessageModel m = new ChatMessageModel(1);
        m.msgId = msgId;
        m.sendTime = sendTime;
        m.body = body;
        m.fromUid = "me";
        m.toUid = "bob";
        return m;
    }

    private static MatchUser user(String uid, int status) {
        MatchUser u = new MatchUser();
        u.uid = uid;
        u.status = status;
        u.createTime = 100;
        return u;
    }

    @Test
    public void messageHistoryPagesNewestFirstAndUpdatesById() {
        List<ChatMessageModel> list = new ArrayList<>();
        // This loop stores 25 messages m-1 to m-25, with sendTime 1001 to 1025.
        for (int i = 1; i <= 25; i++) {
            list.add(message("m-" + i, 1000 + i, "text " + i));
        }
        MessageHistory.saveOrUpdateMessageListHistory("me", "bob", list);
        // Saving m-25 again replaces its body, matched by msgId, rather than adding a 26th row, so
        // page 0 still starts with it as the newest.
        MessageHistory.saveOrUpdateMessageHistory("me", "bob", message("m-25", 1025, "edited"));
        // The me and eve conversation must never show up in bob's queries, and it must survive the
        // removal of bob's history.
        MessageHistory.saveOrUpdateMessageHistory("me", "eve", message("e-1", 5000, "other chat"));

        List<ChatMessageModel> first = MessageHistory.getMessageListHistory("me", "bob", 0);
        assertEquals(20, first.size());
        assertEquals("edited", first.get(0).body);
        // Pages hold 20 messages, newest first. Page 0 runs from 1025 down to 1006, and page 1
        // holds the remaining five, 1005 to 1001.
        assertEquals(1006, first.get(19).sendTime);
        assertEquals(5, MessageHistory.getMessageListHistory("me", "bob", 1).size());

        List<ChatMessageModel> before = MessageHistory.getMessageListHistoryTime("me", "bob", 1010);
        // The time query returns messages at or before the given time, newest first. From 1010
        // down to 1001 that is 10 rows, starting with 1010 itself.
        assertEquals(10, before.size());
        assertEquals(1010, before.get(0).sendTime);

        // The message found as m-3 is replaced by s-99 at the same time, so the first row at 1003
        // now carries the new id and body.
        MessageHistory.updateMessageHistory("me", "bob", message("m-3", 1003, "x"), message("s-99", 1003, "sent"));
        List<ChatMessageModel> page = MessageHistory.getMessageListHistoryTime("me", "bob", 1003);
        assertEquals("s-99", page.get(0).msgId);
        assertEquals("sent", page.get(0).body);

        MessageHistory.removeMessageHistory("me", "bob");
        assertTrue(MessageHistory.getMessageListHistory("me", "bob", 0).isEmpty());
        assertEquals(1, MessageHistory.getMessageListHistory("me", "eve", 0).size());
        // An empty owner uid gives an empty list, not rows from some other owner.
        assertTrue(MessageHistory.getMessageListHistory("", "bob", 0).isEmpty());
    }

    @Test
    public void latestMessageKeepsNewestWithMsgIdTieBreak() {
        LatestMessageHistory.saveOrUpdateMessageHistory("me", "bob", message("m-5", 2000, "five"));
        LatestMessageHistory.saveOrUpdateMessageHistory("me", "bob", message("m-9", 1999, "older"));
        LatestMessageHistory.saveOrUpdateMessageHistory("me", "bob", message("m-4", 2000, "same time, lower id"));
        MatchUser bob = user("bob", 0);
        LatestMessageHistory.syncLatestMsgListHistory("me", Arrays.asList(bob));
        assertEquals("five", bob.recentMsg.msg);
        // The stored latest message keeps the highest sendTime. m-9 at 1999 is older and is
        // ignored. At an equal time, m-4 does not displace m-5, because its msgId is lower.
        assertEquals(1, bob.sendType);

        LatestMessageHistory.saveOrUpdateMessageHistory("me", "bob", message("m-6", 2000, "same time, higher id"));
        LatestMessageHistory.saveOrUpdateMessageListHistory("me", "bob",
                new ArrayList<>(Arrays.asList(message("m-1", 1500, "a"), message("m-2", 1600, "b"))));
        MatchUser again = user("bob", 0);
        again.recentMsg = new MatchUser.LastMessage();
        again.recentMsg.createTime = 1800;
        again.recentMsg.msg = "server copy";
        LatestMessageHistory.syncLatestMsgListHistory("me", Arrays.asList(again));
        // m-6 wins the tie at 2000 over m-5. The older list messages at 1500 and 1600 do not
        // displace it, and the stored copy at 2000 overrides the server's recentMsg at 1800,
        // including its createTime.
        assertEquals("same time, higher id", again.recentMsg.msg);
        assertEquals(2000, again.recentMsg.createTime);

        // send times a month apart, in milliseconds
        LatestMessageHistory.saveOrUpdateMessageListHistory("me", "ann",
                new ArrayList<>(Arrays.asList(message("a-1", 1700000000000L, "old"), message("a-2", 1703000000000L, "new"))));
        MatchUser ann = user("ann", 0);
        LatestMessageHistory.syncLatestMsgListHistory("me", Arrays.asList(ann));
        // The newer of the two millisecond times wins. Values this size do not fit in an int, so
        // they must be compared as longs.
        assertEquals("new", ann.recentMsg.msg);

        LatestMessageHistory.removeMessageHistory("me", "bob");
        MatchUser none = user("bob", 0);
        LatestMessageHistory.syncLatestMsgListHistory("me", Arrays.asList(none));
        // After the removal there is nothing left to copy, so a fresh user's recentMsg stays null.
        assertNull(none.recentMsg);
    }

    @Test
    public void storeIsReadInALocaleWithOtherDigits() {
        LatestMessageHistory.saveOrUpdateMessageHistory("me", "bob", message("m-1", 1000, "hi"));
        MessageHistory.saveOrUpdateMessageHistory("me", "bob", message("m-1", 1000, "hi"));
        Locale locale = Locale.getDefault();
        // Reading under the ar locale checks that queries and parsing still match when the default
        // locale is not English. The finally block restores the old default so later tests are not
        // affected.
        Locale.setDefault(new Locale("ar"));
        try {
            MatchUser bob = user("bob", 0);
            LatestMessageHistory.syncLatestMsgListHistory("me", Arrays.asList(bob));
            assertEquals("hi", bob.recentMsg.msg);
            assertEquals(1, MessageHistory.getMessageListHistory("me", "bob", 0).size());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void friendsAreKeptPerOwner() {
        MatchUserDao.replaceFriends("me", Arrays.asList(user("bob", 1), user("eve", 2)));
        MatchUser zed = user("zed", 1);
        zed.isNew = 100; // seen, no message yet
        MatchUserDao.saveOrUpdateFriend("other", zed);
        // Saving bob again for me updates his status to 5 instead of adding a row. The user with
        // an empty uid is not stored, so me keeps exactly two friends.
        MatchUserDao.saveOrUpdateFriend("me", user("bob", 5));
        MatchUserDao.saveOrUpdateFriend("me", user("", 1));

        List<MatchUser> mine = MatchUserDao.getFriends("me");
        assertEquals(2, mine.size());
        for (MatchUser u : mine) {
            assertEquals(u.uid.equals("bob") ? 5 : 2, u.status);
        }
        assertEquals("zed", MatchUserDao.getFriends("other").get(0).uid);

        MatchUserDao.deleteFriend("me", "eve");
        assertEquals(1, MatchUserDao.getFriends("me").size());
        // Replacing with null clears only me's friends; other still has zed.
        MatchUserDao.replaceFriends("me", null);
        assertTrue(MatchUserDao.getFriends("me").isEmpty());
        assertEquals(1, MatchUserDao.getFriends("other").size());
        // For an empty owner, getFriends returns null, unlike MessageHistory, which returns an
        // empty list.
        assertNull(MatchUserDao.getFriends(""));
    }
}
