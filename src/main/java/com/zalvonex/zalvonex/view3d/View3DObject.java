/*
 * Builds and draws a fixed OpenGL ES 2.0 scene: a box, extra edge geometry above and below it, a
 * door quad on each side wall, lines beside the doors, and text sprites showing foot values. The
 * constructor creates every render object, gives all of them one View3DCamera, fills their vertex
 * data from a few hard-coded integer dimensions, then loads the shaders and assigns each object a
 * color or sprite program. After construction, the caller uses setAspect, setRotate and render.
 * setRotate pushes the same two angles to every drawn object, and render draws the color-program
 * objects before the sprites.
 */
package com.zalvonex.zalvonex.view3d;

import android.opengl.GLES20;

import java.util.ArrayList;

public class View3DObject {
    private Quad quad;
    private Cube cube;
    private CubeTop cubeTop;
    private CubeBottom cubeBottom;
    private SpriteText spriteText1;
    private SpriteText spriteText2;
    private SpriteText spriteText3;
    private SpriteText spriteText4;
    private Door door1;
    private Door door2;
    private DoorBorder door1Border;
    private DoorBorder door2Border;
    private DoorLine door1Line;
    private DoorLine door2Line;
    private SpriteText doorText1;
    private SpriteText doorText2_1;
    private SpriteText doorText2_2;

    /**
     * Shared by every render object through setCamera; setAspect later rewrites its projection.
     */
    private View3DCamera camera;

    /**
     * Order matters: the objects must exist before initCamera hands them the camera and before
     * buildRenderData fills them.
     */
    public View3DObject() {
        initRenderObject();
        initCamera();

        buildRenderData();

        ShaderLib.loadShaders(); // load shaders
        // setProgram reads ShaderLib's program fields, so it runs after ShaderLib.loadShaders().
        setProgram();  // set program for objects

    }

    /**
     * The box sizes are half extents, so the box spans x -5..5, y -8..8 and z -6..6. The values
     * top and bottom are y levels above the box, with the rim at 10 and verticals up to 12. They
     * are negated for the geometry below the box.
     */
    private void buildRenderData(){
        int width = 5;
        int height = 8;
        int depth = 6;
        int top = 12;
        int bottom = 10;

        // building render data...
        buildCubeData(width, height, depth);
        buildCubeTopData(width, height, depth, top, bottom);
        buildCubeBottomData(width, height, depth, -top, -bottom);
        buildTopSpriteText(width, height, depth, top, bottom);


        int doorHeight = 8;
        int doorDepth = 5;
        int doorLineGap = 2;
        // Each door is 8 high and 5 deep. Door 2 is shifted 1 back in z and raised 2 in y; door 1
        // gets no shift.
        buildDoor1Data(width, height, depth, doorHeight, doorDepth, 0, 0);
        buildDoor2Data(width, height, depth, doorHeight, doorDepth, 1, doorLineGap);
    }

    /**
     * Four corners at y = +height come first, then the same four at y = -height. Each set runs in
     * the corner order (-x,+z), (+x,+z), (+x,-z), (-x,-z).
     */
    private void buildCubeData(int

            width, int height, int depth){

        ArrayList<Vector> vertexData = new ArrayList<Vector>();
        vertexData.add(new Vector(-width, height, depth));
        vertexData.add(new Vector(width, height, depth));
        vertexData.add(new Vector(width, height, -depth));
        vertexData.add(new Vector(-width, height, -depth));

        vertexData.add(new Vector(-width, -height, depth));
        vertexData.add(new Vector(width, -height, depth));
        vertexData.add(new Vector(width, -height, -depth));
        vertexData.add(new Vector(-width, -height, -depth));

        cube.setVertexData(vertexData);
    }


    /**
     * The 16 points form consecutive pairs. The first four pairs trace the rectangle outline at y
     * = bottom (10). The last four are vertical pairs at each corner from y = top (12) down to the
     * box top at y = height (8).
     */
    private void buildCubeTopData(int width, int height, int depth, int top, int bottom){
        ArrayList<Vector> vertexData = new ArrayList<Vector>();
        vertexData.add(new Vector(-width, bottom, depth));
        vertexData.add(new Vector(width, bottom, depth));
        vertexData.add(new Vector(width, bottom, depth));
        vertexData.add(new Vector(width, bottom, -depth));

        vertexData.add(new Vector(width, bottom, -depth));
        vertexData.add(new Vector(-width, bottom, -depth));
        vertexData.add(new Vector(-width, bottom, -depth));
        vertexData.add(new Vector(-width, bottom, depth));

        vertexData.add(new Vector(-width, top, depth));
        vertexData.add(new Vector(-width, height, depth));

        vertexData.add(new Vector(width, top, depth));
        vertexData.add(new Vector(width, height, depth));

        vertexData.add(new Vector(width, top, -depth));
        vertexData.add(new Vector(width, height, -depth));

        vertexData.add(new Vector(-width, top, -depth));
        vertexData.add(new Vector(-width, height, -depth));

        cubeTop.setVertexData(vertexData);
    }

    private void buildCubeBottomData(int width, int height, int depth, int top, int bottom){
        // There is one vertical pair per corner, from y = top to the bottom of the box at y =
        // -height. With the mirrored values passed in, that runs from -12 up to -8.
        ArrayList<Vector> vertexData = new ArrayList<Vector>();
        vertexData.add(new Vector(-width, top, depth));
        vertexData.add(new Vector(-width, -height, depth));

        vertexData.add(new Vector(width, top, depth));
        vertexData.add(new Vector(width, -height, depth));

        vertexData.add(new Vector(width, top, -depth));
        vertexData.add(new Vector(width, -height, -depth));

        vertexData.add(new Vector(-width, top, -depth));
        vertexData.add(new Vector(-width, -height, -depth));

        cubeBottom.setVertexData(vertexData);
    }

    /**
     * topShape uses integer division per term: 12/2 + 10/2 = 11, between the rim at 10 and the top
     * at 12. With odd inputs it truncates, so 13 and 9 give 6 + 4 = 10.
     */
    public void buildTopSpriteText(int width, int height, int depth, int top, int bottom){
        int topShape = top/2 + bottom/2;

        ArrayList<Vector> vertexData1 = new ArrayList<Vector>();
        // The four labels sit at y = 11 at the middle of each box side: x = -5, z = 6, x = 5 and z
        // = -6.
        vertexData1.add(new Vector(-width, topShape, 0.0f));
        spriteText1.setVertexData(vertexData1);
        spriteText1.setTextTexture("10.30ft");

        ArrayList<Vector> vertexData2 = new ArrayList<Vector>();
        vertexData2.add(new Vector(0.0f, topShape, depth));
        spriteText2.setVertexData(vertexData2);
        spriteText2.setTextTexture("10.80ft");

        ArrayList<Vector> vertexData3 = new ArrayList<Vector>();
        vertexData3.add(new Vector(width, topShape, 0.0f));
        spriteText3.setVertexData(vertexData3);
        spriteText3.setTextTexture("10.30ft");

        ArrayList<Vector> vertexData4 = new ArrayList<Vector>();
        vertexData4.add(new Vector(0.0f, topShape, -depth));
        spriteText4.setVertexData(vertexData4);
        spriteText4.setTextTexture("10.80ft");
    }


    /**
     * This uses a far plane of 100, so it replaces the 500 that initCamera sets.
     */
    public void setAspect(float aspect){
        camera.setProjMat(45.0f, aspect, 0.1f, 100.0f);
    }

    private void buildQuadData(){
        Vector vec1 = new Vector(-5.0f, 4.0f, 0.0f);
        Vector vec2 = new Vector(-5.0f, -4.0f, 0.0f);
        Vector vec3 = new Vector(5.0f, -4.0f, 0.0f);
        Vector vec4 = new Vector(5.0f, 4.0f, 0.0f);
        quad.setVertexData(vec1, vec2, vec3, vec4);
    }


    /**
     * Door 1 lies on the left wall, x = -5. With the defaults it runs from y -8 to 0 and z -6 to
     * -1. Its corners go top-back, bottom-back, bottom-front, top-front. The same list object is
     * given to both door1 and door1Border.
     */
    private void buildDoor1Data(int width, int height, int depth, int doorHeight, int doorDepth, int backZ, int backY){


        Vector door1Vector1 = new Vector(-width, -height + doorHeight, -depth);
        Vector door1Vector2 = new Vector(-width, -height, -depth);
        Vector door1Vector3 = new Vector(-width, -height, -depth + doorDepth);
        Vector door1Vector4 = new Vector(-width, -height + doorHeight, -depth + doorDepth);

        ArrayList<Vector> vertexData = new ArrayList<Vector>();
        vertexData.add(door1Vector1);
        vertexData.add(door1Vector2);
        vertexData.add(door1Vector3);
        vertexData.add(door1Vector4);

        door1.setVertexData(vertexData);
        door1Border.setVertexData(vertexData);


        // There are two point pairs. The first drops from the door's front bottom corner (z = -1,
        // y = -8) to y = -12. The second runs along y = -10 from the door edge at z = -1 to the
        // front wall at z = 6.
        ArrayList<Vector> vertexLine = new ArrayList<Vector>();
        vertexLine.add(new Vector(-width, -height, -depth + doorDepth));
        vertexLine.add(new Vector(-width, -12, -depth + doorDepth));

        vertexLine.add(new Vector(-width, -10, -depth+doorDepth));
        vertexLine.add(new Vector(-width, -10, depth));

        door1Line.setVertexData(vertexLine);


        // label sits at the middle of the line from the door to the far wall
        ArrayList<Vector> vertexsData = new ArrayList<Vector>();
        // doorDepth/2 is integer division, so the label goes at z = 5/2 = 2 and y = -12.
        vertexsData.add(new Vector(-width, -12, doorDepth/2));
        doorText1.setVertexData(vertexsData);
        doorText1.setTextTexture("8.88ft");

    }

    /**
     * With backZ = 1 and backY = 2, door 2 lies on the right wall, x = 5. It spans y -6 to 2 and z
     * -5 to 0.
     */
    private void buildDoor2Data(int width, int height, int depth, int doorHeight, int doorDepth, int backZ, int backY){


        Vector door2Vector1 = new Vector(width, -height+ doorHeight + backY, -depth + backZ);
        Vector door2Vector2 = new Vector(width, -height+backY, -depth + backZ);
        Vector door2Vector3 = new Vector(width, -height+backY, -depth + doorDepth + backZ);
        Vector door2Vector4 = new Vector(width, -height + doorHeight+ backY, -depth + doorDepth + backZ);

        ArrayList<Vector> vertexData = new ArrayList<Vector>();
        vertexData.add(door2Vector1);
        vertexData.add(door2Vector2);
        vertexData.add(door2Vector3);
        vertexData.add(door2Vector4);

        door2.setVertexData(vertexData);
        door2Border.setVertexData(vertexData);

        // The eight points form four pairs: a drop from the door's front bottom corner to y = -12,
        // a line at y = -10 from z = 0 to the front wall at 6, a drop from the back bottom corner,
        // and a short line at y = -10 from the back wall at z = -6 to the door at z = -5.
        ArrayList<Vector> vertexLine = new ArrayList<Vector>();
        vertexLine.add(new Vector(width, -height + backY, -depth + doorDepth + backZ));
        vertexLine.add(new Vector(width, -12, -depth + doorDepth+ backZ));
        vertexLine.add(new Vector(width, -10, -depth + doorDepth + backZ));
        vertexLine.add(new Vector(width, -10, depth));
        vertexLine.add(new Vector(width, -height + backY, -depth + backZ));
        vertexLine.add(new Vector(width, -12, -depth+ backZ));
        vertexLine.add(new Vector(width, -10, -depth));
        vertexLine.add(new Vector(width, -10, -depth + backZ));

        door2Line.setVertexData(vertexLine);

        // labels sit at the middle of the lines beside the door
        ArrayList<Vector> vertexText1 = new ArrayList<Vector>();
        // The arithmetic is integer: 5/2 + 1/2 = 2 + 0, so this label sits at z = 2. The next one
        // sits at -6 + 0 = -6.
        vertexText1.add(new Vector(width, -12, doorDepth/2 + backZ/2));
        doorText2_1.setVertexData(vertexText1);

        ArrayList<Vector> vertexText2 = new ArrayList<Vector>();
        vertexText2.add(new Vector(width, -12, -depth + backZ/2));
        doorText2_2.setVertexData(vertexText2);
        doorText2_2.setTextTexture("1.11ft");
        doorText2_1.setTextTexture("7.77ft");

    }


    /**
     * set program for different object
     */
    private void setProgram(){
        // set program for objects
        int colorProgram = ShaderLib.colorProgram;
        int spriteProgram = ShaderLib.spriteProgram;

        cube.setProgram(colorProgram);
        cubeTop.setProgram(colorProgram);
        cubeBottom.setProgram(colorProgram);

        door1.setProgram(colorProgram);
        door2.setProgram(colorProgram);
        door1Border.setProgram(colorProgram);
        door2Border.setProgram(colorProgram);

        door1Line.setProgram(colorProgram);
        door2Line.setProgram(colorProgram);

        spriteText1.setProgram(spriteProgram);
        spriteText2.setProgram(spriteProgram);
        spriteText3.setProgram(spriteProgram);
        spriteText4.setProgram(spriteProgram);

        doorText1.setProgram(spriteProgram);
        doorText2_1.setProgram(spriteProgram);
        doorText2_2.setProgram(spriteProgram);



    }


    /**
     * Objects given colorProgram in setProgram are drawn after glUseProgram makes that program
     * current. The sprite objects are drawn only after the switch to spriteProgram.
     */
    public void render(){
        // first render all 3d objects, lines and surfaces, then the text sprites

        int colorProgram = ShaderLib.colorProgram;
        int spriteProgram = ShaderLib.spriteProgram;

        GLES20.glUseProgram(colorProgram);
        cube.render();
        cubeTop.render();
        cubeBottom.render();


        door1.render();
        door2.render();
        door1Border.render();
        door2Border.render();

        door1Line.render();
        door2Line.render();

        GLES20.glUseProgram(spriteProgram);
        spriteText1.render();
        spriteText2.render();
        spriteText3.render();
        spriteText4.render();

        doorText1.render();
        doorText2_1.render();
        doorText2_2.render();
    }


    /**
     * Every drawn object gets the same angles, so the scene turns as one. quad is not rendered and
     * is not included.
     */
    public void setRotate(float angleX, float angleY){

        cube.setRotate(angleX, angleY);
        cubeTop.setRotate(angleX, angleY);
        cubeBottom.setRotate(angleX, angleY);
        spriteText1.setRotate(angleX, angleY);
        spriteText2.setRotate(angleX, angleY);
        spriteText3.setRotate(angleX, angleY);
        spriteText4.setRotate(angleX, angleY);


        doorText1.setRotate(angleX, angleY);
        doorText2_1.setRotate(angleX, angleY);
        doorText2_2.setRotate(angleX, angleY);

        door1.setRotate(angleX, angleY);
        door2.setRotate(angleX, angleY);
        door1Border.setRotate(angleX, angleY);
        door2Border.setRotate(angleX, angleY);

        door1Line.setRotate(angleX, angleY);
        door2Line.setRotate(angleX, angleY);
    }

    /**
     * This dereferences every render field, so initRenderObject must run first.
     */
    public void setCamera(View3DCamera camera){
        this.camera = camera;
        quad.setCamera(this.camera);
        cube.setCamera(this.camera);
        cubeTop.setCamera(this.camera);
        cubeBottom.setCamera(this.camera);

        spriteText1.setCamera(this.camera);
        spriteText2.setCamera(this.camera);
        spriteText3.setCamera(this.camera);
        spriteText4.setCamera(this.camera);


        door1.setCamera(this.camera);
        door2.setCamera(this.camera);
        door1Border.setCamera(this.camera);
        door2Border.setCamera(this.camera);

        door1Line.setCamera(this.camera);
        door2Line.setCamera(this.camera);

        doorText1.setCamera(this.camera);
        doorText2_1.setCamera(this.camera);
        doorText2_2.setCamera(this.camera);

    }


    /**
     * init render objects
     */
    private void initRenderObject(){
        quad = new Quad();
        cube = new Cube();
        cubeTop = new CubeTop();
        cubeBottom = new CubeBottom();

        spriteText1 = new SpriteText();
        spriteText2 = new SpriteText();
        spriteText3 = new SpriteText();
        spriteText4 = new SpriteText();

        door1 = new Door();
        door2 = new Door();
        door1Border = new DoorBorder();
        door2Border = new DoorBorder();
        door1Line = new DoorLine();
        door2Line = new DoorLine();

        doorText1 = new SpriteText();
        doorText2_1 = new SpriteText();
        doorText2_2 = new SpriteText();
    }

    /**
     * init camera...
     */
    private void initCamera(){
        // The aspect ratio of 1.0 holds until setAspect supplies the surface's real ratio.
        camera = new View3DCamera();
        camera.setProjMat(45.0f, 1.0f, 0.1f, 500.0f);

        // The eye sits at the origin, looks along +z and has +y as up.
        Vector eye = new Vector(0.0f, 0.0f, 0.0f);
        Vector center = new Vector(0.0f, 0.0f, 50.0f);
        Vector up = new Vector(0.0f, 1.0f, 0.0f);
        camera.setViewMat(eye, center, up);

        // set camera for all objects...
        setCamera(camera);
    }
}
