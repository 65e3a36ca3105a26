package at.selvarex.tuwien.content.tiss.favorites;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable holder for the favorite categories, in page order; the list starts empty.
 */
public class Favorites implements Serializable {

    private static final long serialVersionUID = -5281085185038477346L;

    public List<Category> categories=new ArrayList<>();

}
