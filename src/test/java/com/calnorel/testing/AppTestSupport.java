package com.calnorel.testing;

import static org.junit.Assert.fail;

import android.os.Looper;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.openapi.Documents;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.ui.deckpage.DeckPageFragment;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.unfiled.UnfiledFragment;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.card.CardUserDisplay;
import com.sb.data.client.document.chunk.CardChunk;
import com.sb.data.client.document.chunk.ChunkBase;
import com.sb.data.client.user.billing.PremiumLevel;
import com.calnorel.util.PreferenceUtils;

import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stubserver.StubServer;

/** Starts the server stand-in, points the app at it and waits for the app's background work. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the stand-in on a free port and saves it as the app's server setting. */
    public static StubServer startServer() throws Exception {
        StubServer server = StubServer.start(0);
        PreferenceUtils.saveApiServer(server.getBaseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds, letting background threads finish. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Signs an account up through the app's own v2 call and keeps its token as the app does. */
    public static String signUp(String firstName, String lastName, String email, String password) {
        Map<String, Object> body = new HashMap<>();
        body.put("firstName", firstName);
        body.put("lastName", lastName);
        body.put("email", email);
        body.put("password", password);
        body.put("birthDate", 631152000000L);
        String token = ApiV2RestClient.getApiV2Client().userLoginSignUp(body).toBlocking().first();
        PreferenceUtils.saveToken(token);
        return token;
    }

    /** Makes and publishes a deck of front/back text cards through the app's own document calls. */
    public static int makeDeck(String name, String... frontsAndBacks) throws Exception {
        String token = PreferenceUtils.getToken();
        int docId = Documents.addDocument(token, "DECK", name, null).getId();
        for (int i = 0; i + 1 < frontsAndBacks.length; i += 2) {
            CardUserDisplay card = new CardUserDisplay();
            List<ChunkBase> chunks = new ArrayList<>();
            for (String text : new String[] {frontsAndBacks[i], frontsAndBacks[i + 1]}) {
                CardChunk side = new CardChunk(ChunkBase.CHUNK_SUB_TYPE.TEXT);
                side.setText(text);
                chunks.add(side);
            }
            card.setChunks(chunks);
            Documents.addCard(token, card, 0, docId, null);
        }
        Documents.documentEditComplete(token, String.valueOf(docId));
        return docId;
    }

    /** Opens one of the account's own decks from the drawer's Unfiled list. */
    public static DeckPageFragment openOwnDeck(SbMainActivity main, String name) {
        ListView drawer = main.findViewById(R.id.list);
        Shadows.shadowOf(drawer).performItemClick(2);
        waitUntil("the unfiled list", () -> contentFragment(main) instanceof UnfiledFragment
                && ((UnfiledFragment) contentFragment(main)).getListAdapter() != null
                && !((UnfiledFragment) contentFragment(main)).getListAdapter().isEmpty());
        ListView list = ((UnfiledFragment) contentFragment(main)).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof DocumentBase && name.equals(((DocumentBase) item).getName())) {
                Shadows.shadowOf(list).performItemClick(i);
                break;
            }
        }
        waitUntil("the deck page", () -> contentFragment(main) instanceof DeckPageFragment);
        return (DeckPageFragment) contentFragment(main);
    }

    public static Fragment contentFragment(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Like waitUntil, but also moves the main looper's clock on, for delayed posts and animations. */
    public static void waitAdvancing(String what, BooleanSupplier condition) {
        waitUntil(what, () -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** Pays for Pro as the app does once the store reports a purchase: the upgrade call, then the level kept. */
    public static void makePro() {
        Map<String, Object> body = new HashMap<>();
        body.put("productId", 12);
        body.put("productName", "GOLD");
        body.put("price", 0);
        body.put("receipt", "test-receipt");
        body.put("signature", "test-signature");
        body.put("skuId", "tier1.yearly");
        AtomicBoolean done = new AtomicBoolean();
        ApiV2RestClient.getApiV2Client().postUpgradePurchase(body, new Callback<Object>() {
            @Override
            public void success(Object result, Response response) {
                done.set(true);
            }

            @Override
            public void failure(RetrofitError error) {
                fail("upgrade refused: " + error);
            }
        });
        waitUntil("the upgrade", done::get);
        PreferenceUtils.savePremiumLevel(PremiumLevel.GOLD);
    }

    /** Long-presses a card row of the deck page, which opens its card menu. */
    public static AlertDialog cardMenu(DeckPageFragment page, int card) {
        ListView list = page.getListView();
        int position = card + list.getHeaderViewsCount();
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        String tag = "EditCardDialogFragment";
        waitUntil("the card menu", () -> page.getFragmentManager().findFragmentByTag(tag) != null);
        return (AlertDialog) ((DialogFragment) page.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }
}
