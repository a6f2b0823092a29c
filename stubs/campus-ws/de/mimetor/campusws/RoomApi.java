/*
 * Stand-in for the campus web service (stubs/campus-ws): buildings and rooms.
 */
package de.mimetor.campusws;

final class RoomApi {

    private RoomApi() {
    }

    static void register(CampusServer server) {
        server.json("/ca/room/get_gebaeude", call -> CampusServer.data("buildings.json"));
    }
}
