package com.dravitix;

import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.Optional;

/**
 * The class representing the CompilationUnit, which is the top level element in the AST.
 */
public class CompilationUnit extends AstNode {
    private PackageDeclaration packageDeclaration;
    private NodeList<ImportDeclaration> imports;
    private NodeList<TypeDeclaration<?>> types;
    private ModuleDeclaration module;
    private Storage storage;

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

    public CompilationUnit() {
        // Starts with empty import and type lists, no package, no module and no token range.
        this(null, null, new NodeList<>(), new NodeList<>(), null);
    }

    public CompilationUnit(com.github.javaparser.TokenRange range, PackageDeclaration packageDeclaration, NodeList<ImportDeclaration> imports,
                           NodeList<TypeDeclaration<?>> types, ModuleDeclaration module) {
        super(range);
        // Fields are set through the setters so each child gets its parent link. initialize() runs
        // only after all are set.
        setPackageDeclaration(packageDeclaration);
        setImports(imports);
        setTypes(types);
        setModule(module);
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

    /**
     * @return the imports as declared in the source. These can be on-demand
     * imports (like <b>import com.github.javaparser.*;</b>), static
     * imports (like <b>import static java.lang.Math.PI;</b>) and normal
     * imports (like <b>import java.util.Optional;</b>)
     */
    public NodeList<ImportDeclaration> getImports() {
        return imports;
    }

    /**
     * @return the {@link PackageDeclaration} which defines the package this
     * class is in.
     */
    public Optional<PackageDeclaration> getPackageDeclaration() {
        // Empty when the source declares no package.
        return Optional.ofNullable(packageDeclaration);
    }

    /**
     * @return the type declarations of this compilation unit.
     */
    public NodeList<TypeDeclaration<?>> getTypes() {
        return types;
    }

    /**
     * Sets the import declarations
     *
     * @param imports the import declarations, cannot be null
     * @return this, the CompilationUnit
     * @see #getImports()
     */
    public CompilationUnit setImports(final NodeList<ImportDeclaration> imports) {
        // imports may not be null; pass an empty NodeList instead.
        Checks.assertNonNull((Object) imports);
        // The same list again is a no-op with no change notice.
        if (imports == this.imports) {
            return (CompilationUnit) this;
        }
        // Listeners see old and new lists before the old list is detached and replaced.
        notifyPropertyChange(Property.IMPORTS, this.imports, imports);
        if (this.imports != null)
            this.imports.setParentNode(null);
        this.imports = imports;
        setAsParentNodeOf(imports);
        return this;
    }

    /**
     * Set the package of the class or interface.
     *
     * @param packageDeclaration the package declaration, can be null
     * @return this, the CompilationUnit
     * @see #getPackageDeclaration()
     */
    public CompilationUnit setPackageDeclaration(final PackageDeclaration packageDeclaration) {
        // null is allowed and clears the package declaration.
        if (packageDeclaration == this.packageDeclaration) {
            return (CompilationUnit) this;
        }
        notifyPropertyChange(Property.PACKAGE_DECLARATION, this.packageDeclaration, packageDeclaration);
        if (this.packageDeclaration != null)
            this.packageDeclaration.setParentNode(null);
        this.packageDeclaration = packageDeclaration;
        setAsParentNodeOf(packageDeclaration);
        return this;
    }

    /**
     * Sets the type declarations
     *
     * @param types the type declarations, cannot be null
     * @return this, the CompilationUnit
     * @see #getTypes()
     */
    @SuppressWarnings("unchecked")
    public CompilationUnit setTypes(final NodeList<TypeDeclaration<?>> types) {
        // types, like imports, may not be null.
        Checks.assertNonNull((Object) types);
        if (types == this.types) {
            return (CompilationUnit) this;
        }
        notifyPropertyChange(Property.TYPES, this.types, types);
        if (this.types != null)
            this.types.setParentNode(null);
        this.types = types;
        setAsParentNodeOf(types);
        return this;
    }

    /**
     * @return the module in this compilation unit.
     */
    public Optional<ModuleDeclaration> getModule() {
        return Optional.ofNullable(module);
    }

    /**
     * Sets the module in this compilation unit.
     *
     * @param module the module, can be null
     * @return this, the CompilationUnit
     * @see #getModule()
     */
    public CompilationUnit setModule(final ModuleDeclaration module) {
        // null is allowed and removes the module.
        if (module == this.module) {
            return (CompilationUnit) this;
        }
        notifyPropertyChange(Property.MODULE, this.module, module);
        if (this.module != null)
            this.module.setParentNode(null);
        this.module = module;
        setAsParentNodeOf(module);
        return this;
    }

    /**
     * @return the {@link Storage} belonging to this compilation unit.
     */
    public Optional<Storage> getStorage() {
        // Empty until setStorage has been called.
        return Optional.ofNullable(storage);
    }

    /**
     * Set the {@link Storage} for this CompilationUnit.
     */
    public CompilationUnit setStorage(final Path path, final Charset encoding) {
        // Replaces any earlier Storage. A null path throws NullPointerException when Storage makes
        // it absolute.
        this.storage = new Storage(this, path, encoding);
        return (CompilationUnit) this;
    }

    public CompilationUnit cloneNode() {
        return (CompilationUnit) accept(new CloneVisitor(), null);
    }

    public CompilationUnitMetaModel getMetaModel() {
        return MetaModels.compilationUnit;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean replaceChild(AstNode node, AstNode replacementNode) {
        // Matching is by reference in the order imports, module, package, types, and the first hit
        // wins.
        if (node == null)
            return false;
        for (int i = 0; i < imports.size(); i++) {
            if (imports.get(i) == node) {
                // The replacement is cast to the slot's type, so a node of the wrong kind throws
                // ClassCastException.
                imports.set(i, (ImportDeclaration) replacementNode);
                return true;
            }
        }
        if (module != null && node == module) {
            // Goes through the setter, so a null replacement removes the module.
            setModule((ModuleDeclaration) replacementNode);
            return true;
        }
        if (packageDeclaration != null && node == packageDeclaration) {
            setPackageDeclaration((PackageDeclaration) replacementNode);
            return true;
        }
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i) == node) {
                types.set(i, (TypeDeclaration<?>) replacementNode);
                return true;
            }
        }
        return super.replaceChild(node, replacementNode);
    }

    /**
     * Holds the owner, an absolute path and the charset. Its constructor is private, so only
     * setStorage creates one.
     */
    public static class Storage {
        private final CompilationUnit owner;
        private final Path path;
        private final Charset encoding;

        private Storage(CompilationUnit owner, Path path, Charset encoding) {
            this.owner = owner;
            // A relative path is resolved against the working directory at the moment setStorage
            // is called.
            this.path = path.toAbsolutePath();
            this.encoding = encoding;
        }

        public Path getPath() {
            return path;
        }

        public Charset getEncoding() {
            return encoding;
        }
    }
}
