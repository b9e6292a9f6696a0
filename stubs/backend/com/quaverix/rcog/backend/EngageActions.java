// Part of the backend stand-in: the engage area's actions (polls and their answers, surveys,
// live questions and their votes, engagements and their answers).
package com.quaverix.rcog.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

class EngageActions {

    static final String EVENT = "com.quaverix.event.selectedEventId";
    static final String ATTENDEE = "com.quaverix.event.selectedAttendeeId";

    static void register(final Backend backend) {
        final JSONObject store = backend.store;

        // the event's polls, without their questions; the app shows the visible ones
        backend.on("com.micapps.event.GET_POLLING_LIST_ACTION", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONArray polls = store.getJSONArray("polls");
                JSONArray rows = new JSONArray();
                for (int i = 0; i < polls.length(); i++) {
                    JSONObject poll = polls.getJSONObject(i);
                    if (poll.getString("event_id").equals(form.get(EVENT))) {
                        rows.put(new JSONObject().put("id", poll.get("id")).put("title", poll.get("title"))
                                .put("is_visible", poll.get("is_visible")).put("status", poll.get("status"))
                                .put("order", poll.get("order")).put("access_code", poll.get("access_code")));
                    }
                }
                return Backend.reply("200", rows);
            }
        });

        // one poll with the attendee's earlier answer marked
        backend.on("com.micapps.event.GET_POLLING_DETAIL_ACTION", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONObject poll = find(store.getJSONArray("polls"), "id", form.get("polling_id"));
                if (poll == null) {
                    return Backend.reply("404", "no such poll");
                }
                JSONArray mine = answers(store, poll.getString("id"), form.get(ATTENDEE));
                JSONArray options = new JSONArray();
                for (int i = 0; i < poll.getJSONArray("options").length(); i++) {
                    JSONObject option = new JSONObject(poll.getJSONArray("options").getJSONObject(i).toString());
                    options.put(option.put("is_selected", find(mine, "option_id", option.getString("id")) != null ? "1" : "0"));
                }
                return Backend.reply("200", new JSONObject().put("id", poll.get("id")).put("status", poll.get("status"))
                        .put("type", poll.get("type")).put("question", poll.get("question")).put("options", options)
                        .put("is_editable", poll.get("is_editable")).put("show_statistic", poll.get("show_statistic"))
                        .put("is_answered", mine.length() > 0 ? "1" : "0").put("statistic_type", poll.get("statistic_type")));
            }
        });

        // an open poll takes the attendee's answers, in place of any earlier ones
        backend.on("com.quaverix.event.SUBMIT_POLLING_ANSWER_ACTION", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONObject poll = find(store.getJSONArray("polls"), "id", form.get("polling_id"));
                if (poll == null || !poll.getString("status").equals("open")) {
                    return Backend.reply("403", "poll is not open");
                }
                JSONArray given = new JSONArray(form.get("answers"));
                JSONArray all = store.getJSONArray("poll_answers");
                for (int i = all.length() - 1; i >= 0; i--) {
                    if (all.getJSONObject(i).getString("polling_id").equals(poll.getString("id"))
                            && all.getJSONObject(i).getString("attendee_id").equals(form.get(ATTENDEE))) {
                        all.remove(i);
                    }
                }
                for (int i = 0; i < given.length(); i++) {
                    all.put(new JSONObject(given.getJSONObject(i).toString()).put("polling_id", poll.getString("id"))
                            .put("attendee_id", form.get(ATTENDEE)));
                }
                return Backend.reply("200", "true");
            }
        });

        // how many attendees answered, and the count of each option (an "other" text counts
        // for its option)
        backend.on("com.quaverix.event.GET_POLLING_RESULT_ACTION", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONObject poll = find(store.getJSONArray("polls"), "id", form.get("polling_id"));
                if (poll == null) {
                    return Backend.reply("404", "no such poll");
                }
                JSONArray given = answers(store, poll.getString("id"), null);
                JSONObject attendees = new JSONObject();
                JSONArray distribution = new JSONArray();
                for (int i = 0; i < poll.getJSONArray("options").length(); i++) {
                    JSONObject option = poll.getJSONArray("options").getJSONObject(i);
                    int count = 0;
                    for (int j = 0; j < given.length(); j++) {
                        attendees.put(given.getJSONObject(j).getString("attendee_id"), true);
                        count += given.getJSONObject(j).getString("option_id").equals(option.getString("id")) ? 1 : 0;
                    }
                    distribution.put(new JSONObject().put("option_value", option.get("value")).put("count", String.valueOf(count)));
                }
                return Backend.reply("200", new JSONObject().put("total_answers", String.valueOf(attendees.length()))
                        .put("answers_distribution", distribution));
            }
        });

        // the event's survey for exhibitors, speakers or sessions
        backend.on("com.quaverix.event.get_survey_request", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONArray surveys = store.getJSONArray("surveys");
                for (int i = 0; i < surveys.length(); i++) {
                    JSONObject survey = surveys.getJSONObject(i);
                    if (survey.getString("event_id").equals(form.get(EVENT)) && survey.getString("type").equals(form.get("com.quaverix.event.typeOfSurvey"))) {
                        return Backend.reply("200", survey);
                    }
                }
                return Backend.reply("404", "no survey");
            }
        });

        // a survey's answers; an engagement survey's answers are kept per question for the attendee,
        // a scanned booth adding to those found before
        backend.on("submit_event_survey", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONObject result = new JSONObject(form.get("com.quaverix.event.selectedSurveyResult"));
                String attendee = form.get(ATTENDEE);
                if (!form.get("com.quaverix.event.typeOfSurvey").equals("engagement")) {
                    store.getJSONArray("survey_answers").put(new JSONObject().put("attendee_id", attendee)
                            .put("type", form.get("com.quaverix.event.typeOfSurvey"))
                            .put("type_id", form.get("com.quaverix.event.selectedSurveyId")).put("answers", result));
                    return Backend.reply("200", "true");
                }
                JSONObject survey = engagementSurvey(store, form.get("com.quaverix.event.selectedSurveyId"));
                if (survey == null) {
                    return Backend.reply("404", "no such survey");
                }
                JSONObject kept = store.getJSONObject("engagement_answers").optJSONObject(attendee);
                if (kept == null) {
                    kept = new JSONObject();
                    store.getJSONObject("engagement_answers").put(attendee, kept);
                }
                for (int i = 0; i < survey.getJSONArray("questions").length(); i++) {
                    JSONObject question = survey.getJSONArray("questions").getJSONObject(i);
                    JSONObject answer = result.optJSONObject(question.getString("id"));
                    if (answer == null) {
                        continue;
                    }
                    JSONObject merged = question.getString("questionType").equals("textimageblock") && kept.has(question.getString("id"))
                            ? kept.getJSONObject(question.getString("id")) : new JSONObject();
                    for (Iterator<String> keys = answer.keys(); keys.hasNext(); ) {
                        String value = answer.getString(keys.next());
                        if (value.length() > 0 && !has(merged.toJSONArray(merged.names()), value)) {
                            merged.put(String.valueOf(merged.length() + 1), value);
                        }
                    }
                    if (merged.length() > 0) {
                        kept.put(question.getString("id"), merged);
                    }
                }
                return Backend.reply("200", "true");
            }
        });

        // the event's engagements, each survey with its dependencies and the attendee's answers
        backend.on("get_event_engagements", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONArray engagements = store.getJSONArray("engagements");
                JSONObject kept = store.getJSONObject("engagement_answers").optJSONObject(form.get("event_attendee_id"));
                JSONObject data = new JSONObject();
                for (int i = 0; i < engagements.length(); i++) {
                    JSONObject engagement = engagements.getJSONObject(i);
                    if (!engagement.getString("event_id").equals(form.get("event_id"))) {
                        continue;
                    }
                    JSONObject surveys = new JSONObject();
                    for (int j = 0; j < engagement.getJSONArray("surveys").length(); j++) {
                        JSONObject survey = engagement.getJSONArray("surveys").getJSONObject(j);
                        JSONObject dependency = new JSONObject();
                        for (int k = 0; k < survey.getJSONArray("dependency").length(); k++) {
                            JSONObject other = engagementSurvey(store, survey.getJSONArray("dependency").getString(k));
                            dependency.put(other.getString("id"), new JSONObject().put("dependSurveyTitle", other.get("surveyTitle"))
                                    .put("dependSurveyDescription", other.get("surveyDescription")));
                        }
                        JSONObject questions = new JSONObject();
                        for (int k = 0; k < survey.getJSONArray("questions").length(); k++) {
                            JSONObject question = new JSONObject(survey.getJSONArray("questions").getJSONObject(k).toString());
                            Object answer = kept == null ? null : kept.opt(question.getString("id"));
                            questions.put((String) question.remove("id"), question.put("answers", answer == null ? JSONObject.NULL : answer));
                        }
                        surveys.put(survey.getString("id"), new JSONObject().put("surveyOrder", survey.get("surveyOrder"))
                                .put("surveyTitle", survey.get("surveyTitle")).put("surveyDescription", survey.get("surveyDescription"))
                                .put("surveyType", survey.get("surveyType")).put("dependency", dependency).put("questions", questions));
                    }
                    data.put(engagement.getString("id"), new JSONObject().put("engagementName", engagement.get("engagementName"))
                            .put("engagementDescription", engagement.get("engagementDescription")).put("surveys", surveys));
                }
                return Backend.reply("200", data);
            }
        });

        // a session's (or agenda item's) approved questions, with their votes
        backend.on("com.quaverix.event.get_question_request", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONArray all = store.getJSONArray("questions");
                JSONArray rows = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    JSONObject question = all.getJSONObject(i);
                    if (question.getString("session_id").equals(form.get("com.quaverix.event.selectedSessionId"))
                            && question.getString("type").equals(form.get("type")) && question.getString("status").equals("approved")) {
                        JSONObject person = find(store.getJSONArray("engage_people"), "attendee_id", question.getString("questioner"));
                        rows.put(new JSONObject().put("questionID", question.get("questionID")).put("questioner", question.get("questioner"))
                                .put("question", question.get("question")).put("status", question.get("status"))
                                .put("postTimestamp", question.get("postTimestamp"))
                                .put("numberOfVoter", String.valueOf(question.getJSONArray("voters").length()))
                                .put("isVotedByAttendee", String.valueOf(has(question.getJSONArray("voters"), form.get("attendee_id"))))
                                .put("questioner_salutation", person.get("salutation")).put("questioner_first_name", person.get("first_name"))
                                .put("questioner_middle_name", person.get("middle_name")).put("questioner_last_name", person.get("last_name"))
                                .put("ask_as_anonymous", question.get("ask_as_anonymous")));
                    }
                }
                return new JSONObject().put("data", rows);
            }
        });

        // a new question waits for the moderator's approval; a blank one is refused
        backend.on("com.quaverix.event.post_question_request", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                if (form.get("question") == null || form.get("question").trim().length() == 0) {
                    return new JSONObject().put("data", "false");
                }
                JSONArray all = store.getJSONArray("questions");
                all.put(new JSONObject().put("questionID", String.valueOf(9000 + all.length())).put("type", form.get("type"))
                        .put("session_id", form.get("com.quaverix.event.selectedSessionId")).put("questioner", form.get("attendee_id"))
                        .put("question", form.get("question")).put("status", "pending")
                        .put("postTimestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()))
                        .put("ask_as_anonymous", form.get("ask_as_anonymous")).put("voters", new JSONArray()));
                return new JSONObject().put("data", "true");
            }
        });

        // "voted" adds the attendee's vote, "revoked" takes it back; "false" when nothing changes
        backend.on("com.quaverix.event.vote_question_request", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONObject question = find(store.getJSONArray("questions"), "questionID", form.get("question_id"));
                if (question == null) {
                    return new JSONObject().put("data", "false");
                }
                JSONArray voters = question.getJSONArray("voters");
                boolean voted = has(voters, form.get("attendee_id"));
                if (form.get("status").equals("voted") && !voted) {
                    voters.put(form.get("attendee_id"));
                } else if (form.get("status").equals("revoked") && voted) {
                    for (int i = voters.length() - 1; i >= 0; i--) {
                        if (voters.getString(i).equals(form.get("attendee_id"))) {
                            voters.remove(i);
                        }
                    }
                } else {
                    return new JSONObject().put("data", "false");
                }
                return new JSONObject().put("data", "true");
            }
        });
    }

    //the stored answers of a poll, of one attendee or (attendee null) of all
    static JSONArray answers(JSONObject store, String pollId, String attendee) throws Exception {
        JSONArray all = store.getJSONArray("poll_answers");
        JSONArray rows = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject answer = all.getJSONObject(i);
            if (answer.getString("polling_id").equals(pollId) && (attendee == null || answer.getString("attendee_id").equals(attendee))) {
                rows.put(answer);
            }
        }
        return rows;
    }

    static JSONObject engagementSurvey(JSONObject store, String surveyId) throws Exception {
        JSONArray engagements = store.getJSONArray("engagements");
        for (int i = 0; i < engagements.length(); i++) {
            JSONObject survey = find(engagements.getJSONObject(i).getJSONArray("surveys"), "id", surveyId);
            if (survey != null) {
                return survey;
            }
        }
        return null;
    }

    static JSONObject find(JSONArray rows, String key, String value) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString(key).equals(value)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    static boolean has(JSONArray values, String value) throws Exception {
        for (int i = 0; values != null && i < values.length(); i++) {
            if (values.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }
}
