package macromedia.jdbcspy.oracle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

/**
 * Puts the spy between the application and a connection: every JDBC object reached from the
 * connection (statements, result sets, metadata, LOBs ...) is given out as a spy that writes
 * each call, its arguments and its outcome to the spy's log and then makes the call on the real
 * object. Result sets are given out as SpyResultSet.
 */
public final class SpyClassUtility
{
   private static String footprint = "$Revision$";

   private SpyClassUtility()
   {
   }

   public static Connection wrapConnection(Connection connection, SpyLoggerForDriver spy)
   {
      return (Connection) spyOn(connection, Connection.class, spy, null);
   }

   /**
    * A spy of the real object as the given java.sql interface; parent is the handler of the
    * object that gave it out.
    */
   static Object spyOn(Object real, Class type, SpyLoggerForDriver spy, Handler parent)
   {
      // A statement is spied on as the most specific statement type it implements.
      if (type == Statement.class || type == PreparedStatement.class)
      {
         if (real instanceof CallableStatement)
            type = CallableStatement.class;
         else if (real instanceof PreparedStatement)
            type = PreparedStatement.class;
      }
      Handler handler = new Handler(real, spy.nextName(type.getSimpleName()), spy, parent);
      if (type == ResultSet.class)
      {
         SpyResultSet rs = new SpyResultSet((ResultSet) real, (ResultSet) handler.newProxy(type));
         handler.spyObject = rs;
         return rs;
      }
      return handler.newProxy(type);
   }

   /** Logs a call, makes it on the real object and gives the result out as a spy. */
   static final class Handler implements InvocationHandler
   {
      final Object real;
      final String name;
      final SpyLoggerForDriver spy;
      final Handler parent;
      /** What the application holds for the real object. */
      Object spyObject;

      Handler(Object real, String name, SpyLoggerForDriver spy, Handler parent)
      {
         this.real = real;
         this.name = name;
         this.spy = spy;
         this.parent = parent;
      }

      Object newProxy(Class type)
      {
         spyObject = Proxy.newProxyInstance(SpyClassUtility.class.getClassLoader(), new Class[] { type }, this);
         return spyObject;
      }

      public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
      {
         if (method.getDeclaringClass() == Object.class)
         {
            if (method.getName().equals("toString"))
               return name;
            if (method.getName().equals("hashCode"))
               return Integer.valueOf(System.identityHashCode(proxy));
            return Boolean.valueOf(proxy == args[0]);
         }
         spy.log(name + "." + method.getName() + "(" + formatArguments(args) + ")");
         Object result;
         try
         {
            result = method.invoke(real, args);
         }
         catch (InvocationTargetException e)
         {
            spy.log(name + "." + method.getName() + " threw " + e.getCause());
            throw e.getCause();
         }
         result = spyResult(result, method.getReturnType());
         if (method.getReturnType() == void.class)
            spy.log(name + "." + method.getName() + " OK");
         else
            spy.log(name + "." + method.getName() + " returned " + result);
         return result;
      }

      private static String formatArguments(Object[] args)
      {
         if (args == null)
            return "";
         String list = Arrays.deepToString(args);
         return list.substring(1, list.length() - 1);
      }

      /** The object the application gets for a result: the spy of a JDBC object. */
      private Object spyResult(Object result, Class type)
      {
         if (result == null)
            return null;
         // An object that already has a spy (the connection, the statement of a result set)
         // is given out as that spy.
         for (Handler h = this; h != null; h = h.parent)
         {
            if (h.real == result)
               return h.spyObject;
         }
         if (type.isInterface() && type.getPackage() != null && type.getPackage().getName().equals("java.sql"))
            return spyOn(result, type, spy, this);
         return result;
      }
   }
}
