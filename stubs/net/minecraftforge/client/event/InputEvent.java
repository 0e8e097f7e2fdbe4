// Stand-in for Forge's net.minecraftforge.client.event.InputEvent: the attack or use key was pressed.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {
    public static class InteractionKeyMappingTriggered extends InputEvent {
        private final boolean attack;

        public InteractionKeyMappingTriggered(boolean attack) {
            this.attack = attack;
        }

        public boolean isAttack() {
            return attack;
        }

        /**
         * Any non-attack counts as use here; Forge's pick-block is neither.
         */
        public boolean isUseItem() {
            return !attack;
        }
    }
}
