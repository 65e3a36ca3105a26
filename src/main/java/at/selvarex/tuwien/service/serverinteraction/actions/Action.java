/*
 * Builds one scripted browser step: an element id, a javascript: URL that runs a snippet inside an
 * immediately invoked function, and an optional UntilListener. The setters return this, so calls
 * chain. Each of selectIndex, selectValue, click, textInput and custom overwrites action, so only
 * the last of them on an Action takes effect. withId must come before the setters that embed the
 * id.
 */
package at.selvarex.tuwien.service.serverinteraction.actions;

import org.jsoup.nodes.Document;

class Action {

    String action;
    private String id;
    UntilListener untilListener;

    Action withId(String id) {
        this.id = id;
        return this;
    }

    Action until(UntilListener untilListener) {
        this.untilListener = untilListener;
        return this;
    }

    Action selectIndex(int index) {
        String js = "select=document.getElementById('" + id + "');" +
                "select.options.selectedIndex = " + index + ";";

        wrapper(js);
        return this;
    }

    Action selectValue(String value) {
        String js = "document.getElementById('" + id + "').value = '" + escapeJs(value) + "';";

        wrapper(js);
        return this;
    }

    Action click() {
        // Uses the page's jQuery with an attribute selector, so ids containing colons such as
        // "contentForm:moveConfirm" still match.
        final String js = "$(\"[id='" + id + "']\").click();";

        wrapper(js);
        return this;
    }

    Action textInput(String input) {
        String js = "document.getElementById('" + id + "').value = '" + escapeJs(input) + "';";

        wrapper(js);
        return this;
    }

    Action custom(String js) {
        wrapper(js);
        return this;
    }

    private void wrapper(String js) {
        action = "javascript:(function(){" + js + "})();";
    }

    // Escapes a value for use inside a single-quoted JavaScript string
    private static String escapeJs(String value) {
        // Backslashes are escaped first, so the backslashes added for quotes are not doubled.
        // "O'Neil" becomes "O\'Neil". A null value stays null and is concatenated into the script
        // as "null".
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
    }

    public interface UntilListener {
        boolean until(Document oldDoc, Document newDoc);
    }
}
