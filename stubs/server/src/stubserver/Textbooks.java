/*
 * Stands in for the backend's textbook-solutions service: the books (from
 * stubs/server/data/textbooks.json) with their chapters, sections and questions, the answer steps
 * of each question, the books a class uses, and the class materials for a book.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sb.data.client.document.ChaptQstnAnswerStep;
import com.sb.data.client.document.ChapterAnswers;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.TextBookDetails;
import com.sb.data.client.document.TextBookV2;
import com.sb.data.client.document.TextbookChapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.V2;
import static stubserver.V2Json.Inv.DOC_DISP;
import static stubserver.V2Json.Inv.FAMILY_KEY;
import static stubserver.V2Json.Inv.GROUP_KEY;
import static stubserver.V2Json.MS;

/** Textbooks and their solutions. */
final class Textbooks {

    private static final Gson GSON = new Gson();

    private Textbooks() {
    }

    static void register(StubServer s) {
        Model m = s.model;

        s.v2("GET", "/textbooks/solutions", true, r -> {
            List<TextBookV2> out = new ArrayList<>();
            for (JsonObject book : m.textbooks.values()) {
                out.add(GSON.fromJson(book, TextBookV2.class));
            }
            return V2.ok(V2Json.json(out, MS));
        });
        s.v2("GET", "/textbooks/{textbookId}/solutions", true, r -> {
            JsonObject book = book(m, r.pathInt(0));
            List<TextbookChapter> chapters = GSON.fromJson(book.get("chapters"),
                    new TypeToken<List<TextbookChapter>>() { }.getType());
            Map<String, String> dictionary = GSON.fromJson(book.get("dictionaryMap"),
                    new TypeToken<Map<String, String>>() { }.getType());
            return V2.ok(V2Json.json(new TextBookDetails(chapters, dictionary), MS, DOC_DISP, GROUP_KEY, FAMILY_KEY));
        });
        s.v2("GET", "/textbooks/{textbookId}/materials", true, r -> {
            JsonObject book = book(m, r.pathInt(0));
            List<DocumentDisplay> out = new ArrayList<>();
            if (book.has("families")) {
                for (JsonElement f : book.getAsJsonArray("families")) {
                    if (m.families.containsKey(f.getAsInt())) {
                        for (Model.Doc d : Docs.familyDocs(m, f.getAsInt(), r.user)) {
                            out.add(Views.doc(m, d));
                        }
                    }
                }
            }
            return V2.ok(V2Json.json(Docs.slice(out, r.intParam("offset", 0), r.intParam("limit", 50)), MS,
                    DOC_DISP, GROUP_KEY, FAMILY_KEY));
        });
        s.v2("GET", "/textbooks/questions/{questionId}/answers", true, r -> {
            JsonArray steps = m.answerSteps.get(r.pathInt(0));
            if (steps == null) {
                throw StubServer.notFound();
            }
            List<ChaptQstnAnswerStep> list = new ArrayList<>();
            for (JsonElement e : steps) {
                JsonObject step = e.getAsJsonObject();
                list.add(new ChaptQstnAnswerStep(Json.str(step, "name"), Json.str(step, "content")));
            }
            ChapterAnswers answers = new ChapterAnswers();
            Json.set(answers, "steps", list);
            return V2.ok(V2Json.json(answers, MS, DOC_DISP, GROUP_KEY, FAMILY_KEY));
        });
    }

    private static JsonObject book(Model m, int id) {
        JsonObject book = m.textbooks.get(id);
        if (book == null) {
            throw StubServer.notFound();
        }
        return book;
    }

    /** The books a class uses, as TextBookV2 objects for the class page. */
    static JsonArray forFamily(Model m, int familyId) {
        JsonArray out = new JsonArray();
        for (JsonObject book : m.textbooks.values()) {
            if (book.has("families")) {
                for (JsonElement f : book.getAsJsonArray("families")) {
                    if (f.getAsInt() == familyId) {
                        out.add(V2Json.gson(MS).toJsonTree(GSON.fromJson(book, TextBookV2.class)));
                    }
                }
            }
        }
        return out;
    }
}
