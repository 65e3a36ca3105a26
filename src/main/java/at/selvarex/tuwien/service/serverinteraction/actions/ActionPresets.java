/*
 * Static recipes that script site pages through Actions, which is built from the activity, a start
 * URL and a listener. Each recipe adds Action steps in order and calls run. Steps click elements
 * or set values by id. Each UntilListener compares the old and new Jsoup documents, for example
 * waiting for an element to vanish, for a dialog whose style contains "display: block", or for a
 * fixed delay. ConfirmListener appends a further step while the sequence is running.
 */
package at.selvarex.tuwien.service.serverinteraction.actions;

import android.support.v7.preference.PreferenceManager;
import android.util.Log;

import at.selvarex.tuwien.activity.MainActivity;

import org.jsoup.nodes.Document;

public class ActionPresets {

    /**
     * Clicks the move control and completes once the title links near it differ between the old
     * and new page.
     */
    public static void favoritesMoveUp(MainActivity context, final String id, Actions.ActionListener actionListener) {
        Actions actions = new Actions(context, "https://tiss.tuwien.ac.at/education/favorites.xhtml", actionListener);
        actions.withProgressDialog();

        Action a = new Action().withId(id).click().until(new Action.UntilListener() {
            @Override
            public boolean until(Document oldDoc, Document newDoc) {
                // Elements.parents() collects every ancestor of every element, so this chain
                // widens the set rather than stepping up exactly three levels. The select gathers
                // the matching title links under those ancestors, and any change in their combined
                // HTML counts.
                String oldText = oldDoc.select("[id=\"" + id + "\"]").parents().parents().parents().select(".favoritesTitleCol > a").outerHtml();
                String newText = newDoc.select("[id=\"" + id + "\"]").parents().parents().parents().select(".favoritesTitleCol > a").outerHtml();

                return (!oldText.equals(newText));
            }
        });
        actions.addAction(a);

        actions.run();
    }

    /**
     * Same check as favoritesMoveUp. Only the clicked id differs.
     */
    public static void favoritesMoveDown(MainActivity context, final String id, Actions.ActionListener actionListener) {
        Actions actions = new Actions(context, "https://tiss.tuwien.ac.at/education/favorites.xhtml", actionListener);
        actions.withProgressDialog();

        Action a = new Action().withId(id).click().until(new Action.UntilListener() {
            @Override
            public boolean until(Document oldDoc, Document newDoc) {
                String oldText = oldDoc.select("[id=\"" + id + "\"]").parents().parents().parents().select(".favoritesTitleCol > a").outerHtml();
                String newText = newDoc.select("[id=\"" + id + "\"]").parents().parents().parents().select(".favoritesTitleCol > a").outerHtml();

                return (!oldText.equals(newText));
            }
        });
        actions.addAction(a);

        actions.run();
    }

    /**
     * Two steps. The first clicks delete and waits until the confirm dialog is shown. The second
     * clicks confirm and waits until the delete button is gone from the page.
     */
    public static void favoritesDelete(MainActivity context, final String buttonDel, Actions.ActionListener actionListener) {
        Actions actions = new Actions(context, "https://tiss.tuwien.ac.at/education/favorites.xhtml", actionListener);
        actions.withProgressDialog();

        Action a = new Action().withId(buttonDel).click().until(new Action.UntilListener() {
            @Override
            public boolean until(Document oldDoc, Document newDoc) {
                Log.i("favoritesMove", "check first");
                final String dialog = "contentForm:subscriptionDeleteConfirm";
                // attr returns an empty string when the element or attribute is missing, so the
                // check stays false and the step keeps waiting.
                if ((newDoc.select("[id=\"" + dialog + "\"]").attr("style")).contains("display: block")) {
                    return true;
                }
                return false;
            }
        });
        actions.addAction(a);

        a = new Action().withId("contentForm:deleteSubscriptionConfirm").click().until(new Action.UntilListener() {
            @Override
            public boolean until(Document oldDoc, Document newDoc) {
                return newDoc.select("[id=\"" + buttonDel + "\"]").isEmpty();
            }
        });
        actions.addAction(a);

        actions.run();
    }

    /**
     * Three steps: open the move dialog, set the category select's value, then confirm and wait
     * until the entry's id is absent.
     */
    public static void favoritesMove(MainActivity context, final String id, String category, Actions.ActionListener actionListener) {
        Actions actions = new Actions(context, "https://tiss.tuwien.ac.at/education/favorites.xhtml", actionListener);
        actions.withProgressDialog();

        Action a = new Action().withId(id).click().until(new Action.UntilListener() {
            @Override
            public boolean until(Document oldDoc, Document newDoc) {
                Log.i("favoritesMove", "check first");
                final String dialog = "contentForm:moveDialog";
                if ((newDoc.select("[id=\"" + dialog + "\"]").attr("style")).contains("display: block")) {
                    return true;
                }
                return false;
            }
        });
        actions.addAction(a);

        // This step ends after the configured delay, not on any page change.
        a = new Action().withId("contentForm:categorySelect").selectValue(category).until(JavascriptDelayListener(context));
        actions.addAction(a);

        a = new Action().withId("contentForm:moveConfirm").click().until(new Action.UntilListener() {
            @Override
            public boolean until(Document oldDoc, Document newDoc) {
                return newDoc.select("[id=\"" + id + "\"]").isEmpty();
            }
        });
        actions.addAction(a);

        actions.run();
    }

    public static void favoritesSwitchSemester(MainActivity context, String id, boolean last, Actions.ActionListener actionListener) {
        Actions actions = new Actions(context, "https://tiss.tuwien.ac.at/education/favorites.xhtml", actionListener);
        actions.withProgressDialog();

        // last picks option index 1; otherwise index 0 is chosen.
        int index = last ? 1 : 0;

        Action a = new Action().withId(id).selectIndex(index).until(JavascriptDelayListener(context));
        actions.addAction(a);

        // s:select refers to the global select variable set by the previous step's selectIndex
        // script, so these two steps must run in this order.
        String script = "PrimeFaces.ab({s:select,e:\"change\",p:\"" + id + "\",u:\"contentForm:groupPanel\"});";
        a = new Action().custom(script).until(JavascriptDelayListener(context));
        actions.addAction(a);

        actions.run();
    }

    /**
     * The first step has no until listener. The second waits for contentForm:groupPanel to appear
     * after the save click.
     */
    public static void favoritesEditTitle(MainActivity context, long sgId, String title, Actions.ActionListener actionListener) {
        Actions actions = new Actions(context, "https://tiss.tuwien.ac.at/education/subscriptionSettings.xhtml?sgId=" + sgId, actionListener);
        actions.withProgressDialog();

        Action a = new Action().withId("settings:title").textInput(title);
        actions.addAction(a);

        a = new Action().withId("settings:updateBtn").click().until(new Action.UntilListener() {
            @Override
            public boolean until(Document oldDoc, Document newDoc) {
                return !newDoc.select("[id=\"contentForm:groupPanel\"]").isEmpty();
            }
        });
        actions.addAction(a);

        actions.run();
    }

    /**
     * A single step whose listener, once a registration form shows up, appends the click on its
     * register button.
     */
    public static void examSignIn(MainActivity context, String url, final String id, Actions.ActionListener actionListener) {
        Actions actions = new Actions(context, url, actionListener);
        actions.withProgressDialog();

        Action a = new Action().withId(id).click().until(ConfirmListener(actions, id));
        actions.addAction(a);

        actions.run();
    }

    /**
     * Clicks the sign-out control, waits the configured delay, clicks the confirm button, then
     * waits until the original id is gone. groupSignOut and lvaSignOut follow the same pattern
     * with their own form prefixes.
     */
    public static void examSignOut(MainActivity context, String url, final String id, Actions.ActionListener actionListener) {
        Actions actions = new Actions(context, url, actionListener);
        actions.withProgressDialog();

        Action a = new Action().withId(id).click().until(JavascriptDelayListener(context));
        actions.addAction(a);

        a = new Action().withId("examDateListForm:confirmOkBtn").click().until(new Action.UntilListener() {
            @Override
            public boolean until(Document oldDoc, Document newDoc) {
                return (newDoc.select("[id=\"" + id + "\"]").isEmpty());
            }
        });
        actions.addAction(a);

        actions.run();
    }

    public static void groupSignIn(MainActivity context, String url, final String id, Actions.ActionListener actionListener) {
        Actions actions = new Actions(context, url, actionListener);
        actions.withProgressDialog();

        Action a = new Action().withId(id).click().until(ConfirmListener(actions, id));
        actions.addAction(a);

        actions.run();
    }

    public static void groupSignOut(MainActivity context, String url, final String id, Actions.ActionListener actionListener) {
        Actions actions = new Actions(context, url, actionListener);
        actions.withProgressDialog();

        Action a = new Action().withId(id).click().until(JavascriptDelayListener(context));
        actions.addAction(a);

        a = new Action().withId("groupContentForm:confirmOkBtn").click().until(new Action.UntilListener() {
            @Override
            public boolean until(Document oldDoc, Document newDoc) {
                return (newDoc.select("[id=\"" + id + "\"]").isEmpty());
            }
        });
        actions.addAction(a);

        actions.run();
    }

    public static void lvaSignIn(MainActivity context, String url, final String id, Actions.ActionListener actionListener) {
        Actions actions = new Actions(context, url, actionListener);
        actions.withProgressDialog();

        Action a = new Action().withId(id).click().until(ConfirmListener(actions, id));
        actions.addAction(a);

        actions.run();
    }

    public static void lvaSignOut(MainActivity context, String url, final String id, Actions.ActionListener actionListener) {
        Actions actions = new Actions(context, url, actionListener);
        actions.withProgressDialog();

        Action a = new Action().withId(id).click().until(JavascriptDelayListener(context));
        actions.addAction(a);

        a = new Action().withId("registrationForm:confirmOkBtn").click().until(new Action.UntilListener() {
            @Override
            public boolean until(Document oldDoc, Document newDoc) {
                return (newDoc.select("[id=\"" + id + "\"]").isEmpty());
            }
        });
        actions.addAction(a);

        actions.run();
    }

    /**
     * No progress dialog and no until listener; the given script runs once.
     */
    public static void documentsDownload(MainActivity context, String url, String script, Actions.ActionListener actionListener) {
        Actions actions = new Actions(context, url, actionListener);

        Action a = new Action().custom(script);
        actions.addAction(a);

        actions.run();
    }

    /**
     * The delay comes from a string preference, defaulting to "1500" ms, and Long.parseLong throws
     * on non-numeric text. The timer starts at the first until call, not at creation. A first call
     * at t=0 returns false, and a call at t=1500 returns true. Each call to this factory returns a
     * listener with its own startTime.
     */
    private static Action.UntilListener JavascriptDelayListener(final MainActivity context) {
        return new Action.UntilListener() {
            private final long DELAY = Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("preference_javascript_delay", "1500"));

            long startTime = -1;

            @Override
            public boolean until(Document oldDoc, Document newDoc) {
                if (startTime == -1) startTime = System.currentTimeMillis();
                return System.currentTimeMillis() - startTime >= DELAY;
            }
        };
    }

    /**
     * Returns false while the registration form or its button is missing. Once both are found, it
     * appends a click on that button, which waits until the original id vanishes, and returns
     * true.
     */
    private static Action.UntilListener ConfirmListener(final Actions actions, final  String id) {
        return new Action.UntilListener() {
            @Override
            public boolean until(Document oldDoc, Document newDoc) {

                String idText;
                try {
                    // first() returns null when nothing matches, so the chained call throws, and
                    // the catch turns that into "keep waiting". The button is matched by either
                    // its German or English label.
                    idText = newDoc.select("#regForm").first().select("[value=\"Anmelden\"], [value=\"Register\"]").first().id();
                } catch (Exception e) {
                    return false;
                }

                Action a = new Action().withId(idText).click().until(new Action.UntilListener() {
                    @Override
                    public boolean until(Document oldDoc, Document newDoc) {
                        return (newDoc.select("[id=\"" + id + "\"]").isEmpty());
                    }
                });
                actions.addAction(a);

                return true;
            }
        };
    }
}
