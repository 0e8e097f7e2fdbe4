// Stand-in for Forge's net.minecraftforge.eventbus.api.Event: a posted event that may be cancelled.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Any event may be cancelled in this stub, while Forge throws for an event that is not
     * cancelable.
     */
    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }
}
