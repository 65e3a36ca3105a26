package at.selvarex.tuwien.content.tiss.lecture.description;

/**
 * A text block of the description; text stays null until set.
 */
public class p extends Element {

    private static final long serialVersionUID = -2043309602460800605L;

    public String text;

    public p(){
        super("p");
    }

}
