/*
 * Checks an object graph for transient LASObjects: meeting one sets the shared Outcome to false,
 * and each visit returns that flag, which then stays false.
 */
package unnamed;

import as.leap.LASObject;

public class DirtyCheckVisitor extends ObjectVisitor {
    final LASObject object;
    final Outcome owner;

    public DirtyCheckVisitor(LASObject object, Outcome outcome) {
        this.object = object;
        this.owner = outcome;
    }

    @Override
    protected boolean visit(Object node) {
        if (node instanceof LASObject && ((LASObject) node).isTransient()) {
            owner.setResult(false);
        }
        return (Boolean) owner.getResult();
    }
}
