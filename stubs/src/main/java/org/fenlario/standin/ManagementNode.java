// Platform stand-in: the management node. It loads the plug-in as the platform does, then serves API
// calls, one JSON object a line on standard input, one JSON reply a line on standard output.
package org.fenlario.standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import jakarta.persistence.Entity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import org.fenlario.core.GlobalProperty;
import org.fenlario.core.GlobalPropertyDefinition;
import org.fenlario.core.Platform;
import org.fenlario.core.db.DatabaseFacade;
import org.fenlario.header.Component;
import org.fenlario.header.apimediator.ApiMessageInterceptionException;
import org.fenlario.header.apimediator.GlobalApiMessageInterceptor;
import org.fenlario.header.apimediator.GlobalApiMessageInterceptor.InterceptorPosition;
import org.fenlario.header.core.StaticInit;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.header.errorcode.OperationFailureException;
import org.fenlario.header.identity.IdentityErrors;
import org.fenlario.header.identity.SessionInventory;
import org.fenlario.header.identity.rbac.RBAC;
import org.fenlario.header.identity.rbac.RBACDescription;
import org.fenlario.header.identity.rbac.RBACEntity;
import org.fenlario.header.message.APIMessage;
import org.fenlario.iam2.attribute.SystemAttributes;
import org.fenlario.iam2.attribute.virtualid.AbstractAdminAttribute;
import org.fenlario.iam2.rbac.IAM2AuthorizationBackend;
import org.fenlario.identity.IdentityResourceGenerateExtensionPoint;
import org.fenlario.tag.TagManager;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.util.ClassUtils;

public class ManagementNode {
    public static final String ADMIN_ACCOUNT_UUID = "36c27e8ff05c4780bf6d2fa65700f22e";
    private static final Logger logger = Logger.getLogger(ManagementNode.class.getName());
    private static final Gson gson = new Gson();

    final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
    final Map<Class<?>, Function<APIMessage, Object>> handlers = new HashMap<>();
    private final List<GlobalApiMessageInterceptor> interceptors = new ArrayList<>();
    SessionInventory session = new SessionInventory(Platform.getUuid(), ADMIN_ACCOUNT_UUID, ADMIN_ACCOUNT_UUID);

    public static void main(String[] args) throws Exception {
        ManagementNode node = boot(System.getProperty("db.url", "jdbc:h2:./data/security"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) {
                System.out.println(node.handle(line));
                System.out.flush();
            }
        }
        node.context.close();
        DatabaseFacade.close();
    }

    /**
     * Loads the plug-in in the platform's order: global properties, API message classes, RBAC
     * descriptions, static inits, Spring beans, admin attributes, then components and builtin resources.
     */
    public static ManagementNode boot(String jdbcUrl) throws Exception {
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter((reader, factory) -> true);
        List<Class<?>> classes = scanner.findCandidateComponents("org.fenlario").stream()
                .map(bean -> ClassUtils.resolveClassName(bean.getBeanClassName(), null))
                .collect(Collectors.toList());

        for (Class<?> clz : classes) {
            if (clz.isAnnotationPresent(GlobalPropertyDefinition.class)) {
                for (Field field : clz.getDeclaredFields()) {
                    GlobalProperty property = field.getAnnotation(GlobalProperty.class);
                    if (property != null) {
                        String value = System.getProperty(property.name(), property.defaultValue());
                        field.set(null, field.getType() == boolean.class ? Boolean.valueOf(value) : value);
                    }
                }
            }
        }
        DatabaseFacade.open(jdbcUrl, classes.stream().filter(c -> c.isAnnotationPresent(Entity.class)).collect(Collectors.toList()));

        APIMessage.apiMessageClasses = subclasses(classes, APIMessage.class);
        for (Class<?> clz : subclasses(classes, RBACDescription.class)) {
            RBACDescription description = (RBACDescription) clz.getDeclaredConstructor().newInstance();
            description.permissions();
            description.contributeToRoles();
            description.roles();
            description.globalReadableResources();
        }

        List<Method> staticInits = classes.stream().flatMap(c -> List.of(c.getDeclaredMethods()).stream())
                .filter(m -> m.isAnnotationPresent(StaticInit.class))
                .sorted(Comparator.comparingInt(m -> m.getAnnotation(StaticInit.class).order()))
                .collect(Collectors.toList());
        for (Method method : staticInits) {
            method.setAccessible(true);
            method.invoke(null);
        }

        ManagementNode node = new ManagementNode();
        node.context.register(DatabaseFacade.class, TagManager.class);
        new XmlBeanDefinitionReader(node.context).loadBeanDefinitions("classpath*:springConfigXml/*.xml");
        node.context.refresh();
        node.interceptors.addAll(node.beans(GlobalApiMessageInterceptor.class));
        node.interceptors.sort(Comparator.comparing(i -> i.getPosition() != InterceptorPosition.FRONT));

        for (Class<?> clz : subclasses(classes, AbstractAdminAttribute.class)) {
            AbstractAdminAttribute attribute = (AbstractAdminAttribute) clz.getDeclaredConstructor().newInstance();
            SystemAttributes.predefinedAdminAttributes.put(attribute.getAttributeName(), attribute);
        }

        node.beans(Component.class).forEach(Component::start);
        node.beans(IdentityResourceGenerateExtensionPoint.class).forEach(IdentityResourceGenerateExtensionPoint::prepareResources);
        new ApiHandlers(node).register();
        return node;
    }

    private static List<Class<?>> subclasses(List<Class<?>> classes, Class<?> type) {
        return classes.stream().filter(type::isAssignableFrom).collect(Collectors.toList());
    }

    <T> Collection<T> beans(Class<T> type) {
        return context.getBeansOfType(type).values();
    }

    /**
     * Answers one input line, {"APIClassSimpleName":{fields}}, with one JSON reply.
     */
    public String handle(String line) {
        ErrorCode error;
        try {
            return reply(true, "inventory", call(parse(line)));
        } catch (OperationFailureException e) {
            error = e.getErrorCode();
        } catch (ApiMessageInterceptionException e) {
            error = e.getErrorCode();
        } catch (RuntimeException e) {
            logger.log(Level.WARNING, "failed: " + line, e);
            error = new ErrorCode("INTERNAL_ERROR", e.toString());
        }
        return reply(false, "error", error);
    }

    private static String reply(boolean success, String key, Object value) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", success);
        reply.put(key, value);
        return gson.toJson(reply);
    }

    private APIMessage parse(String line) {
        try {
            Map.Entry<String, JsonElement> entry = JsonParser.parseString(line).getAsJsonObject().entrySet().iterator().next();
            Class<?> clz = APIMessage.apiMessageClasses.stream()
                    .filter(c -> c.getSimpleName().equals(entry.getKey())).findFirst().orElseThrow();
            return (APIMessage) gson.fromJson(entry.getValue(), clz);
        } catch (RuntimeException e) {
            throw new ApiMessageInterceptionException(Platform.argerr("not a known API message: %s", line));
        }
    }

    /**
     * Runs the call under the current session: RBAC API permission checkers, pre-API request
     * checkers, global interceptors (FRONT first), then the handler, if the class has one.
     */
    public Object call(APIMessage msg) {
        msg.setSession(session);
        for (RBACDescription.APIPermissionChecker checker : RBAC.permissionCheckers.getOrDefault(msg.getClass(), List.of())) {
            if (!checker.check(msg)) {
                throw new OperationFailureException(Platform.err(IdentityErrors.PERMISSION_DENIED,
                        "%s is not permitted for user[uuid:%s]", msg.getClass().getSimpleName(), session.getUserUuid()));
            }
        }

        RBACEntity entity = new RBACEntity(msg);
        IAM2AuthorizationBackend.preApiRequestCheckers.forEach(checker -> checker.check(entity));

        for (GlobalApiMessageInterceptor interceptor : interceptors) {
            APIMessage current = msg;
            List<Class> classes = interceptor.getMessageClassToIntercept();
            if (classes == null || classes.stream().anyMatch(c -> c.isInstance(current))) {
                msg = interceptor.intercept(current);
            }
        }

        Function<APIMessage, Object> handler = handlers.get(msg.getClass());
        APIMessage handled = msg;
        return handler == null ? null : DatabaseFacade.tx(s -> handler.apply(handled));
    }
}
