package com.dravitix;

import java.util.Optional;

/**
 * A level of creating an array using "new".
 * The "[3]" in "new int[5][3]"
 */
public class ArrayCreationLevel extends AstNode implements Copyable<ArrayCreationLevel> {

    private Expression dimension;
    private NodeList<AnnotationExpr> annotations = new NodeList<>();

    /**
     * clone() and copy() both return cloneNode(), which builds the copy with a CloneVisitor.
     */
    @Override public Object clone() { return cloneNode();}

    @Override
    public MetaModel getType() {
        return getMetaModel();
    }

    @Override
    public AstNode copy() {
        return cloneNode();
    }

    public ArrayCreationLevel(com.github.javaparser.TokenRange tokenRange, Expression dimension, NodeList<AnnotationExpr> annotations) {
        super(tokenRange);
        setDimension(dimension);
        setAnnotations(annotations);
        initialize();
    }

    public ArrayCreationLevel() {
        // Starts with no dimension, an empty annotation list and a null token range.
        this(null, null, new NodeList<>());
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

    /**
     * returns the dimension, the expression that defines the size of this array.
     * It can be empty.
     * For "int[5][3]" this is the empty optional for [], and 5 for [5].
     */
    public Optional<Expression> getDimension() {
        // A null dimension, as for "[]", comes back as an empty Optional.
        return Optional.ofNullable(dimension);
    }

    /**
     * Sets the dimension
     *
     * @param dimension the dimension, can be null
     * @return this, the ArrayCreationLevel
     * @see #getDimension()
     */
    public ArrayCreationLevel setDimension(final Expression dimension) {
        // Setting the same reference returns early and sends no change notice.
        if (dimension == this.dimension) {
            return (ArrayCreationLevel) this;
        }
        // Listeners are told before the swap, while the field still holds the old value.
        notifyPropertyChange(Property.DIMENSION, this.dimension, dimension);
        // The old dimension's parent link is cleared before the new one is attached.
        if (this.dimension != null)
            this.dimension.setParentNode(null);
        this.dimension = dimension;
        setAsParentNodeOf(dimension);
        return this;
    }

    /**
     * @return annotations on the size of this array. Can be empty, but not null.
     * For "int @B [] @A [5]" this is "@B" and "@A".
     */
    @Override
    public NodeList<AnnotationExpr> getAnnotations() {
        return annotations;
    }

    /**
     * Sets the annotations
     *
     * @param annotations the annotations, cannot be null
     * @return this, the ArrayCreationLevel
     * @see #getAnnotations()
     */
    public ArrayCreationLevel setAnnotations(final NodeList<AnnotationExpr> annotations) {
        // Unlike the dimension, annotations may not be null; pass an empty NodeList instead.
        Checks.assertNonNull((Object) annotations);
        if (annotations == this.annotations) {
            return (ArrayCreationLevel) this;
        }
        notifyPropertyChange(Property.ANNOTATIONS, this.annotations, annotations);
        if (this.annotations != null)
            this.annotations.setParentNode(null);
        this.annotations = annotations;
        setAsParentNodeOf(annotations);
        return this;
    }

    public ArrayCreationLevel cloneNode() {
        return (ArrayCreationLevel) accept(new CloneVisitor(), null);
    }

    public ArrayCreationLevelMetaModel getMetaModel() {
        return MetaModels.arrayCreationLevel;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean replaceChild(AstNode node, AstNode replacementNode) {
        // Children are matched by reference, annotations first, then the dimension. Anything else
        // goes to the superclass.
        if (node == null)
            return false;
        for (int i = 0; i < annotations.size(); i++) {
            if (annotations.get(i) == node) {
                // The replacement must be an AnnotationExpr, or the cast throws
                // ClassCastException.
                annotations.set(i, (AnnotationExpr) replacementNode);
                return true;
            }
        }
        if (dimension != null && node == dimension) {
            // Goes through setDimension, so parent links and the change notice are handled. A null
            // replacement removes the dimension.
            setDimension((Expression) replacementNode);
            return true;
        }
        return super.replaceChild(node, replacementNode);
    }
}
