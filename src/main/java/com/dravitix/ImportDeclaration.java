package com.dravitix;

/**
 * An import declaration.
 *
 * <br/>Name: {@link ImportDeclaration#getName()}
 * <br/>Star import: {@link ImportDeclaration#isAsterisk()}
 * <br/>Static import: {@link ImportDeclaration#isStatic()}
 *
 * <br/>{@code import java.util.List; // a non-asterisk single import declaration}
 * <br/>{@code import java.util.*;    // an asterisk single import declaration}
 * <br/>{@code import static java.lang.Math; // a static non-asterisk single import declaration}
 * <br/>{@code import static java.lang.Math.*; // a static asterisk single import declaration}
 */
public class ImportDeclaration extends AstNode implements HasName<ImportDeclaration> {

    private Name name;
    private boolean isStatic;
    private boolean isAsterisk;

    @Override
    public Object clone() {
        return cloneNode();
    }

    @Override
    public MetaModel getType() {
        return getMetaModel();
    }

    @Override
    public AstNode copy() {
        return cloneNode();
    }

    @SuppressWarnings("unused")
    private ImportDeclaration() {
        // Defaults are an empty Name, not static, not asterisk and no token range.
        this(null, new Name(), false, false);
    }

    public ImportDeclaration(com.github.javaparser.TokenRange tokenRange, Name name, boolean isStatic, boolean isAsterisk) {
        super(tokenRange);
        setName(name);
        // The flags start false, so passing false returns early and sends no change notice.
        setStatic(isStatic);
        setAsterisk(isAsterisk);
        initialize();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <R, A> R accept(final GenericVisitor<R, A> v, final A arg) {
        return v.visit(this, arg);
    }

    @Override
    public <A> void accept(final VoidVisitor<A> v, final A arg) {
        v.visit(this, arg);
    }

    @Override
    public Name getName() {
        return name;
    }

    /**
     * Returns true if this is an asterisk import like "import java.util.*;"
     */
    public boolean isAsterisk() {
        return isAsterisk;
    }

    /**
     * Returns true if this is a static import like "import static java.lang.System.out;"
     */
    public boolean isStatic() {
        return isStatic;
    }

    /**
     * Sets the isAsterisk
     *
     * @param isAsterisk true if this is an asterisk single import
     * @return this, the ImportDeclaration
     * @see #isAsterisk()
     */
    public ImportDeclaration setAsterisk(boolean isAsterisk) {
        // An unchanged value returns early without notifying listeners.
        if (isAsterisk == this.isAsterisk) {
            return (ImportDeclaration) this;
        }
        // Listeners are told before the field changes.
        notifyPropertyChange(Property.ASTERISK, this.isAsterisk, isAsterisk);
        this.isAsterisk = isAsterisk;
        return this;
    }

    /**
     * Sets the name
     *
     * @param name the name, cannot be null
     * @return this, the ImportDeclaration
     * @see #getName
     */
    public ImportDeclaration setName(final Name name) {
        // name is required, and the same Name again is a no-op.
        Checks.assertNonNull(name);
        if (name == this.name) {
            return (ImportDeclaration) this;
        }
        notifyPropertyChange(Property.NAME, this.name, name);
        // The old name's parent link is cleared before the new name is attached.
        if (this.name != null)
            this.name.setParentNode(null);
        this.name = name;
        setAsParentNodeOf(name);
        return this;
    }

    /**
     * Sets the isStatic
     *
     * @param isStatic true if this is a static import
     * @return this, the ImportDeclaration
     * @see #isStatic()
     */
    public ImportDeclaration setStatic(boolean isStatic) {
        if (isStatic == this.isStatic) {
            return (ImportDeclaration) this;
        }
        notifyPropertyChange(Property.STATIC, this.isStatic, isStatic);
        this.isStatic = isStatic;
        return this;
    }

    public ImportDeclaration cloneNode() {
        return (ImportDeclaration) accept(new CloneVisitor(), null);
    }

    public ImportDeclarationMetaModel getMetaModel() {
        return MetaModels.importDeclaration;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean replaceChild(AstNode node, AstNode replacementNode) {
        if (node == null)
            return false;
        // The name is the only child node. The two flags are plain booleans and cannot be replaced
        // here.
        if (node == name) {
            // Goes through setName, so a null replacement meets the same null check.
            setName((Name) replacementNode);
            return true;
        }
        return super.replaceChild(node, replacementNode);
    }
}
