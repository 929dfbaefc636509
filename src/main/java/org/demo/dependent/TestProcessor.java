/*
 * Runs inside javac as an annotation processor, registered for service loading through
 * AutoService, and rewrites the syntax tree of each method carrying Mark. For each such method it
 * pairs every parameter name with its MyDefaultValue string, or null when the parameter has none.
 * It then finds the method's javac tree and puts a guard `if (name == null) name = "value";` in
 * front of the body for each annotated parameter. init must run before process, because it fills
 * the javac helpers (tree lookup, TreeMaker, element utilities) that the visitor and getIf rely
 * on.
 */
package org.demo.dependent;

import com.google.auto.service.AutoService;
import com.sun.tools.javac.api.JavacTrees;
import com.sun.tools.javac.code.TypeTag;
import com.sun.tools.javac.model.JavacElements;
import com.sun.tools.javac.processing.JavacProcessingEnvironment;
import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.tree.TreeTranslator;
import com.sun.tools.javac.util.Context;
import com.sun.tools.javac.util.ListBuffer;
import com.sun.tools.javac.util.Names;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.Messager;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.Processor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.tools.Diagnostic;

/**
 * 功能：自动为某参数字段做判断处理，如果为空则设置默认值
 */
@SupportedAnnotationTypes("org.demo.dependent.MyDefaultValue")
@SupportedSourceVersion(SourceVersion.RELEASE_8)
@AutoService(Processor.class)
public class TestProcessor extends AbstractProcessor {
    /**
     * Receives NOTE diagnostics that print the parameter arrays and the generated trees during the
     * build.
     */
    private Messager messager;
    private Context context;
    private JavacTrees trees;
    /**
     * Builds every new node: the null test, the assignment, the if and the wrapping blocks.
     */
    private TreeMaker make;
    private Names names;
    /**
     * Gives the source syntax tree of each marked method; trees holds the result of the same call.
     */
    private JavacTrees javacTrees;
    /**
     * Turns parameter name strings into javac names for the identifiers in the generated guards.
     */
    private JavacElements elementUtils;

    @Override
    public synchronized void init(ProcessingEnvironment processingEnv) {
        super.init(processingEnv);
        messager = processingEnv.getMessager();
        // The cast holds only when the compiler is javac; under any other implementation it throws
        // ClassCastException.
        context = ((JavacProcessingEnvironment) processingEnv).getContext();
        trees = JavacTrees.instance(processingEnv);
        javacTrees = JavacTrees.instance(processingEnv);
        make = TreeMaker.instance(context);
        names = new Names(context);
        elementUtils = (JavacElements) processingEnv.getElementUtils();
    }

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnvironment) {
        messager.printMessage(Diagnostic.Kind.NOTE, "这段信息在打包是显示");
        // The cast on the next line rests on Mark being allowed only on methods.
        for (Element methodElement : roundEnvironment.getElementsAnnotatedWith(Mark.class)) {
            ExecutableElement tempMethodElement = (ExecutableElement) methodElement;
            List<? extends VariableElement> parameters = tempMethodElement.getParameters();
            String[] params = new String[parameters.size()];
            String[] annotationsVal = new String[parameters.size()];
            // Worked example: f(String a, @MyDefaultValue("x") String b) gives params [a, b] and
            // annotationsVal [null, x], so only b gets a guard.
            for (int i = 0; i < parameters.size(); i++) {
                params[i] = parameters.get(i).getSimpleName().toString();
                MyDefaultValue annotation = parameters.get(i).getAnnotation(MyDefaultValue.class);
                if (annotation == null) {
                    annotationsVal[i] = null;
                }else{
                    annotationsVal[i] = annotation.value();
                }
            }
            messager.printMessage(Diagnostic.Kind.NOTE, Arrays.toString(params));
            messager.printMessage(Diagnostic.Kind.NOTE, Arrays.toString(annotationsVal));
            //得到该方法的语法树
            JCTree tree = javacTrees.getTree(methodElement);
            tree.accept(new TreeTranslator() {
                @Override
                public void visitMethodDef(JCTree.JCMethodDecl jcMethodDecl) {
                    super.visitMethodDef(jcMethodDecl);
                    // Methods of anonymous or local classes in the body are visited too; only the
                    // marked method itself takes the checks.
                    if (jcMethodDecl != tree) {
                        return;
                    }
                    com.sun.tools.javac.util.List<JCTree.JCVariableDecl> paramsList = jcMethodDecl.params;
                    //生成JCStatement ==>     defaultVal = defaultVal==null?默认值:defaultVal    statement
                    ListBuffer<JCTree.JCStatement> jcTrees = generateParameters(annotationsVal, params, paramsList);
                    messager.printMessage(Diagnostic.Kind.NOTE, "jcTrees = " + jcTrees.toString());
                    /*
                        jcMethodDecl 默认有body,这里只是在原有基础上,在最上面添加了一行。
                        先生成一段ListBuffer<JCTree.JCStatement>,然后插入到整个body的最上面
                        Block 表示一段statement 或者是一段中括号括起来的内容 syntheticBlock
                    * */
                    //TODO 下面是循环加进去，如果有多个参数，建议使用createNewMethod一次性创建
                    for (int i = 0; i < jcTrees.size(); i++) {
                        // Each pass wraps the current body in a new block holding the i-th guard
                        // followed by the old body, so the last guard ends up outermost and runs
                        // first. With guards gb then gc the body becomes {gc; {gb; {original}}};
                        // because each guard touches only its own parameter, this order does not
                        // change results.
                        jcMethodDecl.body = make.Block(0, com.sun.tools.javac.util.List.of(jcTrees.toList().get(i), jcMethodDecl.body));
                    }
                    messager.printMessage(Diagnostic.Kind.NOTE, "tree = " + tree.toString());

                }
            });
        }
        // Returning true claims MyDefaultValue, so later processors are not offered it.
        return true;
    }

    /**
     * @param defaultValue 各参数的默认值，未加注解的参数为null
     * @param params 参数名
     * @param paramsList 方法的参数声明
     * @return 为有默认值的参数生成的if语句
     */
    private ListBuffer<JCTree.JCStatement> generateParameters(String[] defaultValue, String[] params, com.sun.tools.javac.util.List<JCTree.JCVariableDecl> paramsList) {
        // One if per annotated parameter, in parameter order; when no parameter is annotated the
        // list is empty and the caller's loop does nothing. defaultValue and params must have
        // equal length.
        ListBuffer<JCTree.JCStatement> statements = new ListBuffer<>();
        for (int i = 0; i < params.length; i++) {
            if (defaultValue[i] != null) {
                statements.add(getIf(params[i], defaultValue[i]));
            }
        }
        return statements;
    }

    /**
     * Builds `name == null` against a null literal (TypeTag.BOT), then `name = "defaultValue"` as
     * the then part, with no else branch. The default is always a String literal, so the parameter
     * must accept a String or the rewritten method fails to compile.
     */
    public JCTree.JCIf getIf(String name, String defaultValue) {
        JCTree.JCExpression condition = make.Binary(JCTree.Tag.EQ, make.Ident(elementUtils.getName(name)),
                make.Literal(TypeTag.BOT, null));
        //定义if语句块的执行体，赋值
        JCTree.JCStatement thenPart = make.Exec(make.Assign(make.Ident(elementUtils.getName(name)), make.Literal(defaultValue)));
        //创建if语句
        return make.If(condition, thenPart, null);
    }

    /**
     * 将jcTrees中的语句加在原方法体的最前面，生成一个新方法
     *
     * @param treeMaker
     * @param elementUtils
     * @param originalMethod
     * @param jcTrees
     * @return
     */
    private JCTree.JCMethodDecl createNewMethod(TreeMaker treeMaker, JavacElements elementUtils, JCTree.JCMethodDecl originalMethod, ListBuffer<JCTree.JCStatement> jcTrees) {
        // 创建一组新的语句，用于新方法体
        ListBuffer<JCTree.JCStatement> statements = new ListBuffer<>();
        //将新添加的JCStatements与原来的Statements融合在一起，把添加的内容加在最前面即可
        statements.addAll(com.sun.tools.javac.util.List.from(jcTrees));
        // Generated statements come first and the original ones follow in one flat block, unlike
        // the nested blocks the visitor builds. getBody must be non-null, so a method without a
        // body fails here.
        statements.addAll(originalMethod.getBody().getStatements());
        // 将新方法的方法体添加到body中
        JCTree.JCBlock newBody = treeMaker.Block(0, statements.toList());
        // 构建新方法，建议先指定name和body，其余的均和原来的方式一样
        return treeMaker.MethodDef(
                originalMethod.getModifiers(),
                originalMethod.getName(),
                (JCTree.JCExpression) originalMethod.getReturnType(),
                originalMethod.getTypeParameters(),
                originalMethod.getParameters(),
                originalMethod.getThrows(),
                newBody,
                null
        );
    }

    /**
     * Wraps key = value as an expression statement, the same shape getIf uses for its then part.
     */
    private JCTree.JCExpressionStatement makeAssignment(JCTree.JCExpression key, JCTree.JCExpression value) {
        return make.Exec(make.Assign(key, value));
    }

}
