package macromedia.jdbc.broker;

import java.io.File;
import java.io.FileFilter;

/**
 * Filter which keeps only jar files
 */
public class JarFileFilter implements FileFilter  {

	/**
	 * Builds the classpath we can use.
	 *
	 * @param originalClasspath path of a jar file
	 * @return the given file followed by the other jar files in its directory,
	 * separated by ';', or an empty string if the path is not a file.
	 */
	String buildJarClasspath(String originalClasspath)
	{
        StringBuilder newClassPath = new StringBuilder(200);
        File[] files = null;
        File classPathFile = new File(originalClasspath);
        if (classPathFile.isFile())
        {
            File classPathDir = classPathFile.getAbsoluteFile().getParentFile();
            if (classPathDir.isDirectory())
            {
                files = classPathDir.listFiles(this);
            }
       
            String driverPath = classPathFile.getAbsolutePath();
            if ( files != null)
            {
                newClassPath.append(driverPath);
 
                // Add every other jar file of the directory
                int i;
                for ( i = 0; i < files.length; i++ )
                {
                    if ( !driverPath.equals(files[i].getAbsolutePath()))
                    {
                        newClassPath.append(';');
                        newClassPath.append(files[i].getAbsolutePath());
                    }
                }
            }
       }
       return newClassPath.toString();
	}
	
	/**
	 * Returns TRUE if there file is a jar file
	 */
	public boolean accept(File pathname)  {
	    boolean result = false;

	    if (pathname.isFile()) {
			if (pathname.getName().endsWith(".jar")){
			    result = true;
			}
       }
	    return result;
	}
}//end the JarFileFilter class
