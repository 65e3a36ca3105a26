/*
 * Configures the favorites provider, cached in the file favorites, and keeps the user's visibility
 * choice for each category across refreshes.
 */
package at.selvarex.tuwien.provider;

import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.content.tiss.favorites.Category;
import at.selvarex.tuwien.content.tiss.favorites.Favorites;
import at.selvarex.tuwien.parser.TissFavoritesParser;

public abstract class TissFavoritesProvider extends ContentProvider {
    public static final String FILE = "favorites";

    protected TissFavoritesProvider(MainActivity context) {
        super.setContext(context);
        super.setFileName(FILE);
        super.setUpdateSite("https://tiss.tuwien.ac.at/education/favorites.xhtml");
        super.setSaveLocally(true);
        super.setParser(new TissFavoritesParser());
    }

    @Override
    protected void onContentLoad(Object content, boolean updated) {
        // An empty cached list leads to a fetch. Fetched lists go to onLoad even when empty, so
        // this check is never triggered by a fetched result.
        if (!updated && ((Favorites) content).categories.size() == 0) {
            update();
        } else {
            onLoad((Favorites) content, updated);
        }
    }

    @Override
    protected void onContentUpdated(Object newContent, Object oldContent) {
        // Copies visible from each old category to every new category with the same id, using a
        // nested scan. Example: if old category 7 is hidden and the new list holds 7 and 9, then 7
        // stays hidden and 9 keeps the value the parser gave it. Skipped when nothing was held
        // before the fetch.
        if (oldContent != null) {
            Favorites newFavorites = (Favorites) newContent;
            Favorites oldFavorites = (Favorites) oldContent;

            for (Category oldCategory : oldFavorites.categories) {
                for (Category newCategory : newFavorites.categories) {
                    if (oldCategory.id == newCategory.id) {
                        newCategory.visible = oldCategory.visible;
                    }
                }
            }
        }
    }

    protected abstract void onLoad(Favorites content, boolean updated);
}
