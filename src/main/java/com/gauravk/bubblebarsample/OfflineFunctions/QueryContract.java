/*
 * Declares the asynchronous operations on the two offline tables, one interface per table; each
 * method hands its result to a QueryResponse callback instead of returning it.
 */
package com.gauravk.bubblebarsample.OfflineFunctions;

import com.gauravk.bubblebarsample.OfflineFunctions.model.AppTickets;
import com.gauravk.bubblebarsample.OfflineFunctions.model.CampaignQuestions;

import java.util.List;

public class QueryContract {
    public interface TicketsQuery {
        void deleteAllTickets(QueryResponse<Boolean> callback);

        void createTicket(AppTickets tickets, QueryResponse<Boolean> callback);

        void readAllTickets(QueryResponse<List<AppTickets>> callback);
    }

    public interface CampaignQuestQuery {
        void deleteAllQuest(QueryResponse<Boolean> callback);

        void createQuest(CampaignQuestions questions, QueryResponse<Boolean> callback);

        void readAllQuest(QueryResponse<List<CampaignQuestions>> callback);

        /**
         * Yields a list, so a single lookup may deliver zero or several questions.
         */
        void getQuestByID(int id, QueryResponse<List<CampaignQuestions>> callback);

        void updateQuest(CampaignQuestions questions, QueryResponse<Boolean> callback);

        /**
         * Its key is named campID, while getQuestByID's is id; the campaignQuest table has both a
         * questCampId and an id column.
         */
        void deleteByID(int campID, QueryResponse<Boolean> callback);
    }
}
