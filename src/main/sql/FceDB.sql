PRAGMA user_version = 1;
BEGIN TRANSACTION;

-- android_metadata: the locale table Android expects in a prebuilt database.
DROP TABLE IF EXISTS android_metadata;
CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');

-- TypeAQuestions (multiple choice cloze): text before gap 1, then per gap "correct#option1#option2#option3#option4" and the text after it.
DROP TABLE IF EXISTS TypeAQuestions;
CREATE TABLE TypeAQuestions (
  id INTEGER PRIMARY KEY, `order` INTEGER NOT NULL, title TEXT NOT NULL, text TEXT NOT NULL,
  answer1 TEXT NOT NULL, block1 TEXT NOT NULL, answer2 TEXT NOT NULL, block2 TEXT NOT NULL,
  answer3 TEXT NOT NULL, block3 TEXT NOT NULL, answer4 TEXT NOT NULL, block4 TEXT NOT NULL,
  answer5 TEXT NOT NULL, block5 TEXT NOT NULL, answer6 TEXT NOT NULL, block6 TEXT NOT NULL,
  answer7 TEXT NOT NULL, block7 TEXT NOT NULL, answer8 TEXT NOT NULL, block8 TEXT NOT NULL,
  taken INTEGER NOT NULL DEFAULT 0, correctAnswers INTEGER NOT NULL DEFAULT 0,
  elapsed INTEGER NOT NULL DEFAULT 0, enabled INTEGER NOT NULL DEFAULT 1);

INSERT INTO TypeAQuestions VALUES (1, 1, 'Learning to cook',
  'When I moved out to go to university, I could barely boil an egg. For the first few weeks I ',
  'lived#held#lived#stayed#kept', 'on toast and instant noodles, but eventually I decided to ',
  'sign#join#sign#enter#write', 'up for an evening cooking class. The teacher was a retired chef who never ',
  'let#allowed#let#permitted#accepted', 'us cut corners. At first I found it hard to ',
  'keep#hold#keep#stand#bear', 'up with the others, who all seemed far more experienced. By the end of the course, however, I had ',
  'gained#won#gained#reached#succeeded', 'a great deal of confidence. These days I cook for my flatmates twice a week, and last Friday they even ',
  'complimented#praised#complimented#admired#approved', 'me on my lasagne. I still make mistakes, of course, but I have learned to ',
  'take#bring#carry#take#hold', 'them in my stride. Learning to cook has been one of the most ',
  'rewarding#paying#gaining#rewarding#profiting', 'things I have ever done.',
  0, 0, 0, 1);
INSERT INTO TypeAQuestions VALUES (2, 2, 'Saving the library',
  'Last year our local library was ',
  'threatened#threatened#menaced#warned#risked', 'with closure because the council could no longer ',
  'afford#spend#afford#cost#owe', 'to run it. Instead of simply accepting the decision, a group of residents ',
  'set#put#set#made#brought', 'up a campaign to keep it open. Within a month they had ',
  'raised#lifted#grown#raised#risen', 'enough money to pay the heating bills, and more than forty people had ',
  'put#set#put#laid#placed', 'their names down to help out on the front desk. The council eventually ',
  'gave#let#took#fell#gave', 'in and agreed to hand the building over to the group. Today the library is ',
  'run#driven#worked#run#done', 'entirely by volunteers, and it is busier than it has been for years. As one organiser put it, it just ',
  'goes#comes#goes#turns#gets', 'to show what a community can achieve when people work together.',
  0, 0, 0, 1);
INSERT INTO TypeAQuestions VALUES (3, 3, 'Why sleep matters',
  'Most of us know that we should get more sleep, yet very few of us ',
  'manage#manage#succeed#achieve#reach', 'to do so. Scientists now believe that a lack of sleep has a serious ',
  'effect#cause#effect#result#reason', 'on our health, and not only because it leaves us ',
  'feeling#sensing#seeming#feeling#appearing', 'tired and irritable. People who regularly sleep less than six hours a night are more ',
  'likely#probable#likely#possible#certain', 'to catch colds, and they often find it harder to ',
  'concentrate#attend#notice#concentrate#regard', 'at work. The good news is that small changes can make a real ',
  'difference#variety#difference#contrast#distinction', '. Experts recommend going to bed at the same time every night and ',
  'avoiding#escaping#preventing#missing#avoiding', 'screens for an hour before bed. It may sound simple, but for many people it could ',
  'turn#change#turn#move#switch', 'out to be the best thing they do for their health all year.',
  0, 0, 0, 0);

-- TypeBQuestions (open cloze): text is "text0 ##1##text1 ##2##...##8##text8"; answer1..8 list every accepted word.
DROP TABLE IF EXISTS TypeBQuestions;
CREATE TABLE TypeBQuestions (
  id INTEGER PRIMARY KEY, `order` INTEGER NOT NULL, title TEXT NOT NULL, text TEXT NOT NULL,
  answer1 TEXT NOT NULL, answer2 TEXT NOT NULL, answer3 TEXT NOT NULL, answer4 TEXT NOT NULL,
  answer5 TEXT NOT NULL, answer6 TEXT NOT NULL, answer7 TEXT NOT NULL, answer8 TEXT NOT NULL,
  taken INTEGER NOT NULL DEFAULT 0, correctAnswers INTEGER NOT NULL DEFAULT 0,
  elapsed INTEGER NOT NULL DEFAULT 0, enabled INTEGER NOT NULL DEFAULT 1);

INSERT INTO TypeBQuestions VALUES (1, 1, 'A collection of maps',
  'My grandfather has been collecting old maps ##1##over fifty years. He bought his first one at a street market in Lisbon ##2##he was working there as a young engineer. It cost him ##3##much as a week of wages, but he has never regretted buying it. Since then his collection has grown so large ##4##it now fills an entire room of his house. Some of the maps are more ##5##three hundred years old, and a few are worth a great ##6##of money. What fascinates him most is not their value ##7##the mistakes they contain. Early mapmakers often drew islands that did not exist, because sailors claimed to have seen them. Every map, he says, tells you ##8##people believed at the time.',
  'for', 'while#when#as', 'as', 'that', 'than', 'deal', 'but', 'what',
  0, 0, 0, 1);
INSERT INTO TypeBQuestions VALUES (2, 2, 'Working from home',
  'When my company first allowed staff to work from home, I was delighted. No more crowded trains, and no more getting up ##1##six in the morning. For the first few weeks everything went well. I got more work done ##2##ever before. After a while, ##3##, I began to feel rather lonely. I missed chatting ##4##my colleagues, and one day I realised that I had not left the flat ##5##three whole days. Now I go into the office twice a week, ##6##has made a huge difference. I still value the freedom of working at home, but I ##7##not want to do it every day. The secret, I think, is to find a balance that suits you, ##8##of simply doing what everyone else does.',
  'at', 'than', 'though#however', 'to#with', 'for#in', 'which', 'would#do', 'instead',
  0, 0, 0, 1);
INSERT INTO TypeBQuestions VALUES (3, 3, 'The story of chocolate',
  'Chocolate has been enjoyed in one form ##1##another for thousands of years. The ancient peoples of Central America drank it as a bitter, spicy liquid, ##2##they believed had magical powers. When it was brought to Europe in the sixteenth century, sugar was added to make it ##3##pleasant to drink, and it soon became fashionable ##4##wealthy families. Solid chocolate, however, did not appear ##5##the nineteenth century, when new machines made it possible to produce it cheaply. Today chocolate is ##6##of the most popular foods in the world, and the average European eats more ##7##eight kilograms of it every year. It is hard to imagine life ##8##it.',
  'or', 'which', 'more', 'among#amongst#with', 'until#till', 'one', 'than', 'without',
  0, 0, 0, 0);

-- TypeCQuestions (word formation): text is "text0 ##(KEYWORD1)##1##text1 ##(KEYWORD2)##2##...##8##text8"; answer1..8 list every accepted form.
DROP TABLE IF EXISTS TypeCQuestions;
CREATE TABLE TypeCQuestions (
  id INTEGER PRIMARY KEY, `order` INTEGER NOT NULL, title TEXT NOT NULL, text TEXT NOT NULL,
  answer1 TEXT NOT NULL, answer2 TEXT NOT NULL, answer3 TEXT NOT NULL, answer4 TEXT NOT NULL,
  answer5 TEXT NOT NULL, answer6 TEXT NOT NULL, answer7 TEXT NOT NULL, answer8 TEXT NOT NULL,
  taken INTEGER NOT NULL DEFAULT 0, correctAnswers INTEGER NOT NULL DEFAULT 0,
  elapsed INTEGER NOT NULL DEFAULT 0, enabled INTEGER NOT NULL DEFAULT 1);

INSERT INTO TypeCQuestions VALUES (1, 1, 'A new job',
  'Starting a new job can be both exciting and ##(STRESS)##1##. On my first day I was so ##(NERVE)##2##that I could hardly eat breakfast. However, my new colleagues were extremely ##(FRIEND)##3##, and my manager gave me a clear ##(EXPLAIN)##4##of what my role would involve. The first few weeks were quite ##(DEMAND)##5##, as there was a lot of new ##(INFORM)##6##to take in. Looking back, I think my greatest ##(ACHIEVE)##7##was learning to manage my time ##(EFFECT)##8##.',
  'stressful', 'nervous', 'friendly', 'explanation', 'demanding', 'information', 'achievement', 'effectively',
  0, 0, 0, 1);
INSERT INTO TypeCQuestions VALUES (2, 2, 'City parks',
  'Green spaces are ##(ESSENCE)##1##for people who live in big cities. A recent ##(SCIENCE)##2##study found that even a short walk in a park can ##(SIGNIFY)##3##reduce stress. Parks also allow children to play in ##(SAFE)##4##, away from busy roads. Sadly, many councils are now cutting their ##(SPEND)##5##on parks, and some parks have become ##(DANGER)##6##places after dark. Campaigners say this is ##(RESPONSIBLE)##7##, because well-kept parks make cities ##(HEALTH)##8##places to live.',
  'essential', 'scientific', 'significantly', 'safety', 'spending', 'dangerous', 'irresponsible', 'healthier#healthy',
  0, 0, 0, 1);
INSERT INTO TypeCQuestions VALUES (3, 3, 'Travelling alone',
  'Travelling alone is becoming ##(INCREASE)##1##popular, especially among young people. Many say they value the ##(DEPEND)##2##it gives them, as they can choose exactly where to go and what to do. Of course, being on your own in a strange city can feel ##(COMFORT)##3##at first, but most solo travellers gain a lot of ##(CONFIDENT)##4##along the way. They also discover that ##(EXPECT)##5##problems, such as missed trains, are easier to solve than they imagined. One ##(USE)##6##tip is to learn a few words of the local language, since people are usually very ##(APPRECIATE)##7##of the effort. For many, the result is an ##(FORGET)##8##experience.',
  'increasingly', 'independence', 'uncomfortable', 'confidence', 'unexpected', 'useful', 'appreciative', 'unforgettable',
  0, 0, 0, 0);

-- TypeDQuestions (key word transformations): one row per question; sentence is "part1##KEYWORD##part2", answer = a first half + a second half.
DROP TABLE IF EXISTS TypeDQuestions;
CREATE TABLE TypeDQuestions (
  id INTEGER PRIMARY KEY, testOrder INTEGER NOT NULL, title TEXT NOT NULL, questionOrder INTEGER NOT NULL,
  question TEXT NOT NULL, sentence TEXT NOT NULL, firstAnswers TEXT NOT NULL, secondAnswers TEXT NOT NULL,
  taken INTEGER NOT NULL DEFAULT 0, correctAnswers INTEGER NOT NULL DEFAULT 0,
  elapsed INTEGER NOT NULL DEFAULT 0, enabled INTEGER NOT NULL DEFAULT 1);

INSERT INTO TypeDQuestions VALUES (1, 1, 'Everyday situations', 1, 'I have not seen my cousin for three years.', 'It is three years##LAST##my cousin.', 'since I last', 'saw', 0, 0, 0, 1);
INSERT INTO TypeDQuestions VALUES (2, 1, 'Everyday situations', 2, 'It was such a boring film that we left before the end.', 'The film##SO##we left before the end.', 'was so', 'boring that#boring', 0, 0, 0, 1);
INSERT INTO TypeDQuestions VALUES (3, 1, 'Everyday situations', 3, '"Remember to lock the door," my mother said to me.', 'My mother##REMINDED##the door.', 'reminded me', 'to lock', 0, 0, 0, 1);
INSERT INTO TypeDQuestions VALUES (4, 1, 'Everyday situations', 4, 'Perhaps Tom missed the bus.', 'Tom##MAY##the bus.', 'may have', 'missed', 0, 0, 0, 1);
INSERT INTO TypeDQuestions VALUES (5, 1, 'Everyday situations', 5, 'Someone is repairing my laptop at the moment.', 'I##HAVING##at the moment.', 'am having', 'my laptop repaired', 0, 0, 0, 1);
INSERT INTO TypeDQuestions VALUES (6, 1, 'Everyday situations', 6, 'I regret not studying harder at school.', 'I##WISH##at school.', 'wish I had', 'studied harder', 0, 0, 0, 1);
INSERT INTO TypeDQuestions VALUES (7, 2, 'Work and study', 1, 'Although she was tired, she finished the report.', 'She finished the report##DESPITE##.', 'despite being', 'tired', 0, 0, 0, 1);
INSERT INTO TypeDQuestions VALUES (8, 2, 'Work and study', 2, 'The manager said I could leave early.', 'The manager##LET##early.', 'let me', 'leave', 0, 0, 0, 1);
INSERT INTO TypeDQuestions VALUES (9, 2, 'Work and study', 3, 'They cancelled the match because of the rain.', 'The match##CALLED##because of the rain.', 'was called', 'off', 0, 0, 0, 1);
INSERT INTO TypeDQuestions VALUES (10, 2, 'Work and study', 4, 'I started working here six months ago.', 'I##BEEN##six months.', 'have been', 'working here for#here for', 0, 0, 0, 1);
INSERT INTO TypeDQuestions VALUES (11, 2, 'Work and study', 5, 'Students must not use phones during the exam.', 'Students##ALLOWED##phones during the exam.', 'are not allowed#arent allowed', 'to use', 0, 0, 0, 1);
INSERT INTO TypeDQuestions VALUES (12, 2, 'Work and study', 6, 'Please could you help me with my homework?', 'Would you##MIND##with my homework?', 'mind helping', 'me', 0, 0, 0, 1);
INSERT INTO TypeDQuestions VALUES (13, 3, 'Travel and leisure', 1, 'The last time I went abroad was in 2019.', 'I##BEEN##2019.', 'have not been#havent been', 'abroad since', 0, 0, 0, 0);
INSERT INTO TypeDQuestions VALUES (14, 3, 'Travel and leisure', 2, 'The hotel was so expensive that we could not stay there.', 'The hotel was##TOO##to stay in.', 'too expensive', 'for us', 0, 0, 0, 0);
INSERT INTO TypeDQuestions VALUES (15, 3, 'Travel and leisure', 3, 'It took us two hours to reach the top of the mountain.', 'We##SPENT##the top of the mountain.', 'spent two hours', 'reaching#getting to#climbing to', 0, 0, 0, 0);
INSERT INTO TypeDQuestions VALUES (16, 3, 'Travel and leisure', 4, 'We will go to the beach unless it rains.', 'We will go to the beach##IF##.', 'if it', 'does not rain#doesnt rain', 0, 0, 0, 0);
INSERT INTO TypeDQuestions VALUES (17, 3, 'Travel and leisure', 5, 'People say that the castle is haunted.', 'The castle##SAID##haunted.', 'is said', 'to be', 0, 0, 0, 0);
INSERT INTO TypeDQuestions VALUES (18, 3, 'Travel and leisure', 6, 'I would rather stay at home than go to the party.', 'I would##PREFER##rather than go to the party.', 'prefer to stay', 'at home', 0, 0, 0, 0);

COMMIT;
