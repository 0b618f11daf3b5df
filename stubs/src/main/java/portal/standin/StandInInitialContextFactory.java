// Stands in for the portal's JNDI: the initial context answers the lookup of the content access
// service's home (named in jndi.properties as java.naming.factory.initial).
package portal.standin;

import com.ibm.portal.portlet.service.PortletServiceHome;
import com.ibm.portal.portlet.service.contentaccess.ContentAccessService;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * Gives a context whose only binding is the portlet service home of the content access service.
 * It answers lookup and close; other context operations are not supported.
 */
public class StandInInitialContextFactory implements InitialContextFactory
{
    /** The JNDI name of the content access service's home. */
    public static final String CONTENT_ACCESS_SERVICE_NAME =
        "portletservice/" + ContentAccessService.class.getName();

    private static final PortletServiceHome CONTENT_ACCESS_HOME = new PortletServiceHome()
    {
        private final ContentAccessService m_service = new StandInContentAccessService();

        public Object getPortletService(Class service)
        {
            return service.isInstance(m_service) ? m_service : null;
        }
    };

    public Context getInitialContext(Hashtable environment)
    {
        return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(),
            new Class[] { Context.class }, new InvocationHandler()
            {
                public Object invoke(Object proxy, Method method, Object[] args) throws Exception
                {
                    String name = method.getName();
                    if (name.equals("lookup"))
                    {
                        String jndiName = String.valueOf(args[0]);
                        if (jndiName.equals(CONTENT_ACCESS_SERVICE_NAME))
                        {
                            return CONTENT_ACCESS_HOME;
                        }
                        throw new NameNotFoundException(jndiName);
                    }
                    if (name.equals("close"))
                    {
                        return null;
                    }
                    if (name.equals("toString"))
                    {
                        return "stand-in initial context";
                    }
                    if (name.equals("hashCode"))
                    {
                        return Integer.valueOf(System.identityHashCode(proxy));
                    }
                    if (name.equals("equals"))
                    {
                        return Boolean.valueOf(proxy == args[0]);
                    }
                    throw new OperationNotSupportedException(name);
                }
            });
    }
}
