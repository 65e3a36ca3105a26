/*
 * Configures a provider for one course's group list, cached per course number and semester. It
 * keeps the visibility the user set for each group across refreshes.
 */
package at.selvarex.tuwien.provider;

import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.content.tiss.lecture.groups.Group;
import at.selvarex.tuwien.content.tiss.lecture.groups.Groups;
import at.selvarex.tuwien.parser.TissLectureGroupsParser;

public abstract class TissLectureGroupsProvider extends ContentProvider {
    public static final String FILE = "tiss_lecture_groups";

    protected TissLectureGroupsProvider(MainActivity context, String courseNr, String semester) {
        super.setContext(context);
        super.setFileName(FILE + "_" + courseNr + "_" + semester);
        super.setUpdateSite("https://tiss.tuwien.ac.at/education/course/groupList.xhtml?courseNr=" + courseNr + "&semester=" + semester);
        super.setSaveLocally(true);
        super.setParser(new TissLectureGroupsParser());
    }

    @Override
    protected void onContentLoad(Object content, boolean updated) {
        onLoad((Groups) content, updated);
    }

    @Override
    protected void onContentUpdated(Object newContent, Object oldContent) {
        // Each old group whose isSame matches a new group copies its visible flag onto that new
        // group. New groups with no match keep the value the parser gave them. oldContent is null
        // when nothing was held before the fetch, and then nothing is copied.
        if (oldContent != null) {
            Groups newGroups = (Groups) newContent;
            Groups oldGroups = (Groups) oldContent;

            for (Group oldGroup : oldGroups.groups) {
                for (Group newGroup : newGroups.groups) {
                    if (oldGroup.isSame(newGroup)) {
                        newGroup.visible = oldGroup.visible;
                    }
                }
            }
        }
    }

    protected abstract void onLoad(Groups content, boolean updated);
}
