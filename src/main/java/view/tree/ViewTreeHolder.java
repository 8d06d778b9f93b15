/*
 * Creates one hierarchy walker and a root walker that delegates to it, so a walk starting from the
 * roots continues in that same hierarchy walker instance.
 */
package view.tree;

public class ViewTreeHolder {
    private final ViewHierarchyWalker treeWalker = new ViewHierarchyWalker();

    private final RootViewWalker rootWalker = new RootViewWalker(this.treeWalker);

    public ViewTree getRootWalker() {
        return this.rootWalker;
    }

    public ViewTree getTreeWalker() {
        return this.treeWalker;
    }
}
