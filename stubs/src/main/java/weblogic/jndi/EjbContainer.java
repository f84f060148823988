/*
 * Stand-in for the application server's EJB container, for the naming stand-in of this package.
 * It reads the standard deployment descriptor META-INF/ejb-jar.xml: each <session> bean gets a
 * home (a proxy of its <home> interface) whose create() makes the <ejb-class>, calls
 * setSessionContext and ejbCreate, and returns a proxy of its <remote> interface; each call of the
 * remote goes to the bean's public method of the same name and parameter types. While a bean's
 * call runs (or a message-driven bean's, between enter and exit), java:comp/env holds its
 * <env-entry> values and its <ejb-ref> homes (by <ejb-link>).
 */
package weblogic.jndi;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.activemq.jndi.ReadOnlyContext;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class EjbContainer {
    private static Map<String, Bean> beans;
    private static final ThreadLocal<Deque<Bean>> running = ThreadLocal.withInitial(ArrayDeque::new);

    private EjbContainer() {
    }

    /** One bean of the deployment descriptor. */
    private static final class Bean {
        final Element element;
        final String name;
        Object home;
        Context environment;

        Bean(Element element) {
            this.element = element;
            this.name = element == null ? null : text(element, "ejb-name");
        }
    }

    /** Marks the start of a call of the named bean on this thread: its java:comp/env applies. */
    public static void enter(String ejbName) {
        Bean bean = beans().get(ejbName);
        running.get().push(bean != null ? bean : new Bean(null));
    }

    /** Marks the end of the call that the last enter began. */
    public static void exit() {
        running.get().pop();
    }

    static Context environment() throws NamingException {
        Bean bean = running.get().peek();
        if (bean == null || bean.element == null) {
            throw new NameNotFoundException("java:comp/env: no bean's call runs on this thread");
        }
        synchronized (bean) {
            if (bean.environment == null) {
                Map<String, Object> entries = new HashMap<>();
                for (Element entry : children(bean.element, "env-entry")) {
                    try {
                        String type = text(entry, "env-entry-type");
                        Class<?> valueClass = Class.forName(type == null ? "java.lang.String" : type);
                        entries.put(text(entry, "env-entry-name"),
                                valueClass.getConstructor(String.class).newInstance(text(entry, "env-entry-value")));
                    } catch (ReflectiveOperationException e) {
                        throw (NamingException) new NamingException("env-entry of " + bean.name).initCause(e);
                    }
                }
                for (Element ref : children(bean.element, "ejb-ref")) {
                    Object linked = home(text(ref, "ejb-link"));
                    if (linked != null) {
                        entries.put(text(ref, "ejb-ref-name"), linked);
                    }
                }
                bean.environment = new ReadOnlyContext(new Hashtable<>(), entries);
            }
            return bean.environment;
        }
    }

    /** The home of the session bean deployed under the name, or null. */
    static synchronized Object home(String ejbName) {
        Bean bean = beans().get(ejbName);
        if (bean == null || !"session".equals(bean.element.getTagName())) {
            return null;
        }
        if (bean.home == null) {
            try {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                Class<?> homeClass = Class.forName(text(bean.element, "home"), true, loader);
                Class<?> remoteClass = Class.forName(text(bean.element, "remote"), true, loader);
                Class<?> beanClass = Class.forName(text(bean.element, "ejb-class"), true, loader);
                bean.home = Proxy.newProxyInstance(loader, new Class<?>[] {homeClass}, (proxy, method, args) -> {
                    if (method.getName().equals("create")) {
                        return create(bean, beanClass, remoteClass, loader);
                    }
                    return objectMethod(proxy, method, args, bean.name + " home");
                });
            } catch (ClassNotFoundException e) {
                throw new EJBException("cannot deploy " + ejbName, e);
            }
        }
        return bean.home;
    }

    private static Object create(Bean bean, Class<?> beanClass, Class<?> remoteClass,
                                 ClassLoader loader) throws Throwable {
        Object instance;
        enter(bean.name);
        try {
            instance = beanClass.getDeclaredConstructor().newInstance();
            // A real EJB container hands setSessionContext a working SessionContext. This stub
            // passes null, so a bean that uses its context gets a NullPointerException.
            if (instance instanceof SessionBean) {
                ((SessionBean) instance).setSessionContext(null);
            }
            Method ejbCreate;
            try {
                ejbCreate = beanClass.getMethod("ejbCreate");
            } catch (NoSuchMethodException e) {
                ejbCreate = null;   // a plain class of the service has no ejbCreate
            }
            if (ejbCreate != null) {
                invoke(instance, ejbCreate, new Object[0]);
            }
        } finally {
            exit();
        }
        Object beanInstance = instance;
        InvocationHandler calls = (proxy, method, args) -> {
            Method target;
            try {
                target = beanClass.getMethod(method.getName(), method.getParameterTypes());
            } catch (NoSuchMethodException e) {
                // In an EJB container, remove() also ends the bean, and later calls on the remote
                // fail. Here only ejbRemove runs, and the proxy stays callable.
                if (!method.getName().equals("remove")) {
                    return objectMethod(proxy, method, args, bean.name);
                }
                target = beanClass.getMethod("ejbRemove");
            }
            enter(bean.name);
            try {
                return invoke(beanInstance, target, args);
            } finally {
                exit();
            }
        };
        return Proxy.newProxyInstance(loader, new Class<?>[] {remoteClass}, calls);
    }

    private static Object invoke(Object instance, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(instance, args);
        } catch (InvocationTargetException e) {
            // A container wraps a bean's system exceptions in RemoteException for remote clients.
            // This stub rethrows whatever the bean threw, unwrapped.
            throw e.getCause();
        }
    }

    private static Object objectMethod(Object proxy, Method method, Object[] args, String what) {
        switch (method.getName()) {
            case "toString":
                return what;
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            default:
                throw new EJBException(what + ": " + method.getName() + " is not supported");
        }
    }

    private static synchronized Map<String, Bean> beans() {
        if (beans == null) {
            beans = new HashMap<>();
            URL descriptor = Thread.currentThread().getContextClassLoader().getResource("META-INF/ejb-jar.xml");
            if (descriptor != null) {
                try (InputStream in = descriptor.openStream()) {
                    Element beansElement = children(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(in).getDocumentElement(), "enterprise-beans").get(0);
                    NodeList nodes = beansElement.getChildNodes();
                    for (int i = 0; i < nodes.getLength(); i++) {
                        if (nodes.item(i) instanceof Element) {
                            Bean bean = new Bean((Element) nodes.item(i));
                            beans.put(bean.name, bean);
                        }
                    }
                } catch (Exception e) {
                    throw new EJBException("cannot read " + descriptor, e);
                }
            }
        }
        return beans;
    }

    private static java.util.List<Element> children(Element parent, String tag) {
        java.util.List<Element> result = new java.util.ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && ((Element) node).getTagName().equals(tag)) {
                result.add((Element) node);
            }
        }
        return result;
    }

    private static String text(Element parent, String tag) {
        java.util.List<Element> found = children(parent, tag);
        return found.isEmpty() ? null : found.get(0).getTextContent().trim();
    }
}
