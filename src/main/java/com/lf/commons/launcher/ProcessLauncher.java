/*
 * Runs an external command and copies its output and error streams to the console. It then ends
 * the JVM with the command's exit code, or with -1 when the command cannot be run or the wait
 * fails. run is the static entry point, and the no-argument constructor refuses to work outside
 * JavaBeans design time.
 */
package com.lf.commons.launcher;

import com.lf.commons.io.StreamPumper;

import java.beans.Beans;
import java.nio.charset.Charset;

import org.apache.tools.ant.Task;

public class ProcessLauncher
extends Task
{
 public ProcessLauncher()
 {
  super();

  try
  {
   if (!Beans.isDesignTime())
   {
    throw new InstantiationException("Do not use this constructor!");
   }
  }
  catch(final Throwable t)
  {
   // sneakyThrow lets the checked InstantiationException leave a constructor that declares no
   // exceptions.
   throw sneakyThrow(t);
  }

 }

 public ProcessLauncher(final String[] command)
 {
  super();
            
  StreamPumper  stdout, stderr;
  int           exitcode=-1;
  
  try
  {
   Process       p = Runtime.getRuntime().exec(command);
   
   String encoding = Charset.defaultCharset().name();
   
   stdout = new StreamPumper(p.getInputStream(), System.out,
         encoding);
   stderr = new StreamPumper(p.getErrorStream(), System.err,
         encoding);
   
   stdout.start();
   stderr.start();
            
   exitcode = p.waitFor();            
   // The pumpers are awaited so that the command's last lines are copied before the JVM exits.
   stdout.join();
   stderr.join();
  }
  catch(final Exception e)
  {
   exitcode = -1;
  }
  
  // Normally this ends the whole JVM, so neither the constructor nor run returns to its caller.
  System.exit(exitcode);
 }
    
 public static void run(final String[] command)
 {
  new ProcessLauncher(command);
 }

 // rethrows a checked exception without declaring it
 @SuppressWarnings("unchecked")
 private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown)
 throws T
 {
  // The cast to T is erased at run time, so the original throwable is thrown unchanged. At the
  // call site T is inferred as RuntimeException, so no throws clause is needed there.
  throw (T) thrown;
 }

}
// ProcessLauncher
