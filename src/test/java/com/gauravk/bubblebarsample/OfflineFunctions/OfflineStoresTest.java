/*
 * Exercises the two offline stores directly, with no screen involved: tickets and campaign
 * questions are written, read, updated and deleted. Each outcome is read from a Result that the
 * store fills through its callback, and the tests read it right after the call, so they rely on
 * every store operation reporting before it returns. Both tables are emptied before every test, so
 * row counts can be asserted exactly. The two stores differ on empty input: an empty ticket table
 * reads as an empty list, while an empty question table reports a failure.
 */
package com.gauravk.bubblebarsample.OfflineFunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gauravk.bubblebarsample.AppTestSupport.Result;
import com.gauravk.bubblebarsample.OfflineFunctions.DBOperations.CampaignQuestQueryImplementation;
import com.gauravk.bubblebarsample.OfflineFunctions.DBOperations.TicketsQueryImplementation;
import com.gauravk.bubblebarsample.OfflineFunctions.model.AppTickets;
import com.gauravk.bubblebarsample.OfflineFunctions.model.CampaignQuestions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The offline SQLite stores, opened as the app opens them: through MyApp's context and MyDBHelper. */
@RunWith(RobolectricTestRunner.class)
public class OfflineStoresTest {

    private final TicketsQueryImplementation tickets = new TicketsQueryImplementation();
    private final CampaignQuestQueryImplementation questions = new CampaignQuestQueryImplementation();

    @Before
    public void emptyStores() {
        Result<Boolean> ticketsDeleted = new Result<>();
        tickets.deleteAllTickets(ticketsDeleted);
        // Deleting from an already empty table must still report TRUE, otherwise every test fails
        // in setup before its own checks run.
        assertEquals(Boolean.TRUE, ticketsDeleted.value);
        Result<Boolean> questionsDeleted = new Result<>();
        questions.deleteAllQuest(questionsDeleted);
        assertEquals(Boolean.TRUE, questionsDeleted.value);
    }

    /**
     * Builds a ticket whose id sets both the item name and the private reference, so ticket(101,
     * "ORD-1") carries item101 and PRV-101; every other field is fixed.
     */
    private static AppTickets ticket(int id, String reference) {
        return new AppTickets(id, "item" + id, "Race day", "2027-05-01 14:00:00", "Main stand", "Adult",
                "7", "30", reference, "12", "0", "0", "0", "55", "PRV-" + id);
    }

    private List<AppTickets> readTickets() {
        Result<List<AppTickets>> read = new Result<>();
        tickets.readAllTickets(read);
        // A null failure is asserted before returning, so a read error fails the test here rather
        // than later as a null list.
        assertEquals(null, read.failure);
        return read.value;
    }

    @Test
    public void ticketsAreStoredReadBackAndDeleted() {
        Result<Boolean> created = new Result<>();
        tickets.createTicket(ticket(101, "ORD-1"), created);
        // The outcome of this second create is not checked; only the row count below proves it was
        // stored.
        tickets.createTicket(ticket(102, "ORD-2"), new Result<>());
        assertEquals(Boolean.TRUE, created.value);

        List<AppTickets> stored = readTickets();
        assertEquals(2, stored.size());
        // The read order is not assumed: the row with id 101 is picked from whichever of the two
        // positions it came back in.
        AppTickets first = stored.get(0).getTicketID() == 101 ? stored.get(0) : stored.get(1);
        assertEquals("ORD-1", first.getOrderReference());
        assertEquals("Race day", first.getEventTitle());
        assertEquals("2027-05-01 14:00:00", first.getEventDate());
        assertEquals("PRV-101", first.getPrivateRefNumber());

        tickets.deleteAllTickets(new Result<>());
        assertTrue(readTickets().isEmpty());
    }

    @Test
    public void anEmptyTicketTableReadsAsAnEmptyList() {
        assertTrue(readTickets().isEmpty());
    }

    @Test
    public void aTicketIdIsStoredOnce() {
        tickets.createTicket(ticket(101, "ORD-1"), new Result<>());
        Result<Boolean> again = new Result<>();
        tickets.createTicket(ticket(101, "ORD-1"), again);
        // Reusing id 101 must fail and leave exactly one row, so the ticket id acts as a unique
        // key.
        assertTrue(again.failure != null);
        assertEquals(1, readTickets().size());
    }

    @Test
    public void campaignQuestionsAreStoredAnsweredAndDeletedByCampaign() {
        // Two questions belong to campaign 5 and one to campaign 6, so lookups and deletes by
        // campaign can be told apart by their counts.
        questions.createQuest(new CampaignQuestions(5, 1, "Coming on Saturday?", "Yes", "No", "0"), new Result<>());
        questions.createQuest(new CampaignQuestions(5, 2, "Parking needed?", "Yes", "No", "0"), new Result<>());
        questions.createQuest(new CampaignQuestions(6, 3, "Other campaign", "A", "B", "0"), new Result<>());

        Result<List<CampaignQuestions>> byCampaign = new Result<>();
        questions.getQuestByID(5, byCampaign);
        assertEquals(2, byCampaign.value.size());

        Result<Boolean> updated = new Result<>();
        // The update names campaign 5, question 2 and changes only the answered value, from 0 to
        // No.
        questions.updateQuest(new CampaignQuestions(5, 2, "Parking needed?", "Yes", "No", "No"), updated);
        assertEquals(Boolean.TRUE, updated.value);
        Result<List<CampaignQuestions>> all = new Result<>();
        questions.readAllQuest(all);
        List<String> answers = new ArrayList<>();
        for (CampaignQuestions q : all.value) {
            // Each row is flattened to campaign/question=answered, so the update shows as 5/2=No
            // while the untouched 5/1=0 proves only one row changed; the whole list is the
            // assertion message, so a failure prints every row.
            answers.add(q.getCampaignId() + "/" + q.getQuestId() + "=" + q.isAnswered());
        }
        assertTrue(answers.toString(), answers.contains("5/2=No") && answers.contains("5/1=0"));

        Result<Boolean> deleted = new Result<>();
        // Deleting campaign 5 must remove both of its questions and leave only the campaign 6 row.
        questions.deleteByID(5, deleted);
        assertEquals(Boolean.TRUE, deleted.value);
        Result<List<CampaignQuestions>> left = new Result<>();
        questions.readAllQuest(left);
        assertEquals(1, left.value.size());
        assertEquals(6, left.value.get(0).getCampaignId());
    }

    @Test
    public void emptyQuestionStoreAndUnknownCampaignReportFailure() {
        Result<List<CampaignQuestions>> all = new Result<>();
        questions.readAllQuest(all);
        // Unlike the ticket store, reading an empty question table fills failure instead of an
        // empty list, and deleting a campaign that has no rows also reports failure.
        assertTrue(all.failure != null);
        Result<Boolean> deleted = new Result<>();
        questions.deleteByID(42, deleted);
        assertTrue(deleted.failure != null);
    }
}
