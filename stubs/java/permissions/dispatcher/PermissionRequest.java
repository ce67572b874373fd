// Stand-in for PermissionsDispatcher's runtime API: the request handed to a rationale, to go on or give up.
package permissions.dispatcher;

public interface PermissionRequest {

    void proceed();

    void cancel();
}
