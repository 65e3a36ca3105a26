package at.selvarex.tuwien.content.tiss.favorites;

import java.io.Serializable;

/**
 * One status symbol of a lecture row. type is 1 hide the row, 2 check, 3 arrow, 4 infinite, 5 the
 * number in value, 6 hourglass or 7 completed. value is -1 for every type but 5.
 */
public class SignedInType implements Serializable {

    private static final long serialVersionUID = -2026919395692773671L;

    public int type;
    public int value;

    public SignedInType(int type, int value){
        this.type=type;
        this.value=value;
    }

}
