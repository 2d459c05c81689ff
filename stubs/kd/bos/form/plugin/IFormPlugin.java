// Stand-in for the host platform's form plug-in type, named by close and confirm callbacks.
package kd.bos.form.plugin;

public interface IFormPlugin {
}
